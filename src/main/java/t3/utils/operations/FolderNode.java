/*
 * Focus listener that asks the window's task queue to redraw whenever the toolbar or list gains
 * the focus.
 */
package t3.utils.operations;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.eldanex.gui.AppWindow;

/**
 * Focus listener of the Operations tab's toolbar and task list: when either gains the focus the
 * list is redrawn, so the tree and the buttons show the tasks' current state.
 */
class FolderNode extends FocusAdapter {
	final OperationsTab tab;
	final AppWindow appWindow;

	FolderNode(OperationsTab tab, AppWindow appWindow) {
		this.tab = tab;
		this.appWindow = appWindow;
	}

	@Override
	public void focusGained(FocusEvent e) {
		TaskQueue queue = appWindow.getTaskQueue();
		// A null queue is skipped, which avoids a NullPointerException; a disposed queue is
		// skipped too, although refresh also returns early on a disposed widget.
		if (queue != null && !queue.isDisposed()) {
			queue.refresh();
		}
	}
}
