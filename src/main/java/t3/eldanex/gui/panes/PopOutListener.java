package t3.eldanex.gui.panes;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import t3.utils.operations.TaskQueue;
import t3.utils.swt.tabs.ActiveView;
import t3.utils.tasks.EventHub;
import t3.utils.tasks.ProgressTask;

/**
 * The Operations pane's "Pop out into full tab" button: opens a tab in the document area that
 * lists the same operations as the pane (it follows the pane's event hub, so new operations and
 * progress show in both). Closing the tab stops it following the hub.
 */
class PopOutListener extends SelectionAdapter {
	final OperationsPane pane;

	PopOutListener(OperationsPane pane) {
		this.pane = pane;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		AppWindow appWindow = pane.appWindow != null ? pane.appWindow : AppWindow.getInstance();
		if (appWindow == null || pane.getEventHub() == null) {
			return;
		}
		List<ProgressTask> tasks = pane.operationsView == null || pane.operationsView.isDisposed() ? List.of() : pane.operationsView.getTasks();
		appWindow.openTab(pane.getTitle(), folder -> new OperationsView(folder, pane.getEventHub(), tasks));
	}

	/**
	 * The content of the popped-out tab: an operations list following the pane's hub.
	 */
	static final class OperationsView extends ActiveView {
		final TaskQueue queue;

		OperationsView(Composite parent, EventHub hub, List<ProgressTask> tasks) {
			super(parent, SWT.NONE);
			setLayout(new FillLayout());
			queue = new TaskQueue(this, hub);
			// The pane lists the newest first and enqueue puts each task on top, so add oldest first.
			for (int i = tasks.size() - 1; i >= 0; i--) {
				queue.enqueue(tasks.get(i));
			}
			hub.addListener(queue);
			addDisposeListener(e -> hub.removeListener(queue));
		}

		TaskQueue getQueue() {
			return queue;
		}
	}
}
