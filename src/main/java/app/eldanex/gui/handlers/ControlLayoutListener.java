/*
 * Shows the current tour step again each time the shell it listens to moves or is resized, so the
 * tour's highlights are redrawn at the new positions. Nothing happens when
 * LayoutManager.instance() returns null or the composite is disposed.
 */
package app.eldanex.gui.handlers;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

import t3.eldanex.gui.tour.LayoutManager;

/**
 * Keeps the feature tour of a script tab next to its targets when the window moves or is resized.
 */
class ControlLayoutListener implements ControlListener {

	private final IntelliShellComposite shell;

	ControlLayoutListener(IntelliShellComposite shell) {
		this.shell = shell;
	}

	@Override
	public void controlMoved(ControlEvent event) {
		relayout();
	}

	@Override
	public void controlResized(ControlEvent event) {
		relayout();
	}

	private void relayout() {
		LayoutManager tour = LayoutManager.instance();
		if (tour != null && !shell.isDisposed()) {
			tour.showCurrent();
		}
	}
}
