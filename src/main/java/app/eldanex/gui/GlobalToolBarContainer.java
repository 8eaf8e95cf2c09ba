/*
 * Puts itself first among its parent's children on creation, so a layout that follows child order
 * places the toolbar strip above the rest.
 */
package app.eldanex.gui;

import org.eclipse.swt.widgets.Composite;

/**
 * The strip that holds the global toolbar. It is created after the window's content, so it moves
 * itself in front of its siblings: the shell's layout then places it above everything else.
 */
class GlobalToolBarContainer extends Composite {

	/**
	 * Creates the strip as the first child of the parent.
	 */
	GlobalToolBarContainer(Composite parent, int style) {
		super(parent, style);
		moveAbove(null);
	}
}
