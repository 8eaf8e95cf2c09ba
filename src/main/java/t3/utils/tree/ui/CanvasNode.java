/*
 * StageSequence subclass with only an empty constructor; NodeFactory returns it as the stage
 * container.
 */
package t3.utils.tree.ui;

import t3.utils.explain.ui.StageSequence;

public class CanvasNode extends StageSequence {
	
	public CanvasNode() {
		
	}
	
}
