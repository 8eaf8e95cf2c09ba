/*
 * Handles the Remove-all button by calling TaskQueue.clear, which drops only finished tasks and
 * leaves running ones listed.
 */
package t3.utils.operations;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;

/**
 * The Operations tab's "Remove all finished operations" button.
 */
class RemoveAllFinishedListener extends SelectionAdapter {
	final OperationsTab tab;
	final AppWindow appWindow;

	RemoveAllFinishedListener(OperationsTab tab, AppWindow appWindow) {
		this.tab = tab;
		this.appWindow = appWindow;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		TaskQueue queue = appWindow.getTaskQueue();
		// When the window has no task queue, the press does nothing.
		if (queue != null) {
			queue.clear();
		}
	}
}
