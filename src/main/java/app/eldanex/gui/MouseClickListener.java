/*
 * Routes mouse events of the connection tree to the owning ConnectionSelection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Mouse on the connection tree: a double click opens the node, a click shows its stats popup.
 */
class MouseClickListener extends MouseAdapter {
	final ConnectionSelection owner;

	MouseClickListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void mouseDoubleClick(MouseEvent event) {
		// The first click of a double click already went through mouseUp, so its stats popup is
		// hidden before the node opens.
		owner.hideStatsPopup();
		owner.openSelectedNode();
	}

	@Override
	public void mouseUp(MouseEvent event) {
		// Only an unmodified left single click counts; count 1 skips the release that ends a
		// double click.
		if (event.button == 1 && event.count == 1 && (event.stateMask & org.eclipse.swt.SWT.MODIFIER_MASK) == 0) {
			owner.handleClick(event);
		}
	}
}
