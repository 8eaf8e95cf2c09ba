/*
 * Mouse-track listener that passes hover events to the owner's handleClick, so a hover goes
 * through the same handler as a click.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

/**
 * Hovering over a node of the connection tree shows its stats popup.
 */
class StatsHoverListener extends MouseTrackAdapter {
	final ConnectionSelection owner;

	StatsHoverListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void mouseHover(MouseEvent event) {
		owner.handleClick(event);
	}
}
