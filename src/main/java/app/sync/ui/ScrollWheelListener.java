/*
 * Untyped listener that redraws the container's connectors on every event it receives, whatever
 * its type.
 */
package app.sync.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Redraws the connectors after the mouse wheel moved a tree.
 */
class ScrollWheelListener implements Listener {

	final SyncViewContainer parent;

	ScrollWheelListener(SyncViewContainer parent) {
		this.parent = parent;
	}

	@Override
	public void handleEvent(Event event) {
		parent.refreshConnectors();
	}
}
