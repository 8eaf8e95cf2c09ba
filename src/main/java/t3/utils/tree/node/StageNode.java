/*
 * Abstract cell holding the StageBase it shows; TreeView reads it through getDocument to show the
 * stage's JSON.
 */
package t3.utils.tree.node;

import t3.utils.explain.StageBase;
import t3.utils.explain.ui.Cell;

public abstract class StageNode extends Cell {
	
	private StageBase document;

	protected StageNode(Cell parent) {
		super(parent);
	}

	public StageBase getDocument() {
		return document;
	}

	protected void setDocument(StageBase d) {
		document = d;
	}

}
