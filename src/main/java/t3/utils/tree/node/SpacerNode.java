/*
 * Abstract Cell subclass that adds nothing beyond forwarding its parent.
 */
package t3.utils.tree.node;

import t3.utils.explain.ui.Cell;

public abstract class SpacerNode extends Cell {
	
	protected SpacerNode(Cell parent) {
		super(parent);
	}

}
