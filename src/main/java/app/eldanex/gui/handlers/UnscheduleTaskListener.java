/*
 * Reports every move or resize of a control to the shared LayoutManager instance, passing false
 * for a move and true for a resize.
 */
package app.eldanex.gui.handlers;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

import app.eldanex.gui.layout.LayoutManager;

class UnscheduleTaskListener implements ControlListener {
	final ResultPanel panel;

	UnscheduleTaskListener(ResultPanel panel) {
		this.panel = panel;
	}

	@Override
	public void controlMoved(ControlEvent e) {
		LayoutManager.getInstance().onControlChanged(false);
	}

	@Override
	public void controlResized(ControlEvent e) {
		LayoutManager.getInstance().onControlChanged(true);
	}
}
