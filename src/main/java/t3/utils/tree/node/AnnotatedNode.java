/*
 * Abstract Cell subclass that adds nothing beyond forwarding its parent.
 */
package t3.utils.tree.node;

import t3.utils.explain.ui.Cell;

public abstract class AnnotatedNode extends Cell {
	
	protected AnnotatedNode(Cell parent) {
		super(parent);
	}

}
