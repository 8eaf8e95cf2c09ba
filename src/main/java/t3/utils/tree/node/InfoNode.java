/*
 * Abstract cell holding a StageSummary that subclasses read and set through protected accessors.
 */
package t3.utils.tree.node;

import t3.utils.explain.StageSummary;
import t3.utils.explain.ui.Cell;

public abstract class InfoNode extends Cell {
	
	private StageSummary nodeInfo;

	protected InfoNode(Cell parent) {
		super(parent);
	}

	protected StageSummary getNodeInfo() {
		return nodeInfo;
	}

	protected void setNodeInfo(StageSummary nodeInfo) {
		this.nodeInfo = nodeInfo;
	}

}
