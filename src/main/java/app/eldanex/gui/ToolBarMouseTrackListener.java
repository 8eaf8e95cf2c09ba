/*
 * Stateless mouse-track listener that passes hover events to GlobalToolBar.showTooltip and exit
 * events to GlobalToolBar.hideTooltip.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

/**
 * Shows the global toolbar's tooltip for the item under the pointer while it hovers, and hides
 * it when the pointer leaves the toolbar.
 */
class ToolBarMouseTrackListener extends MouseTrackAdapter {

	@Override
	public void mouseHover(MouseEvent event) {
		GlobalToolBar.showTooltip(event);
	}

	@Override
	public void mouseExit(MouseEvent event) {
		GlobalToolBar.hideTooltip();
	}
}
