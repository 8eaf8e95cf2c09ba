/*
 * Mouse listener that calls the static GlobalToolBar.hideTooltip on every button press, whichever
 * button it is.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Hides the global toolbar's tooltip as soon as a mouse button is pressed on the toolbar.
 */
class ToolBarMouseListener extends MouseAdapter {

	@Override
	public void mouseDown(MouseEvent event) {
		GlobalToolBar.hideTooltip();
	}
}
