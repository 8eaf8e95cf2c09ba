/*
 * Task manager listener that forwards each task event to the matching EventHub call of the current
 * Operations pane. Every callback fetches the hub again through hub(). An event is dropped when
 * there is no pane or the pane is disposed.
 */
package t3.eldanex.gui.panes;

import java.util.function.Supplier;

import t3.utils.tasks.EventHub;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskManagerListener;

/**
 * Passes the events of the application's task manager on to the Operations pane, so every
 * background operation shows in the pane. The pane is looked up at each event, because it makes a
 * new event hub when its view is rebuilt.
 */
public class OperationsFeed implements TaskManagerListener {
	private final Supplier<OperationsPane> pane;

	public OperationsFeed(Supplier<OperationsPane> pane) {
		this.pane = pane;
	}

	@Override
	public void onCreated(ProgressTask task) {
		EventHub hub = hub();
		if (hub != null) {
			hub.add(task);
		}
	}

	@Override
	public void onUpdated(ProgressTask task) {
		EventHub hub = hub();
		if (hub != null) {
			hub.update(task);
		}
	}

	@Override
	public void onRemoved(ProgressTask task) {
		EventHub hub = hub();
		if (hub != null) {
			hub.remove(task);
		}
	}

	@Override
	public void onIdle() {
		EventHub hub = hub();
		if (hub != null) {
			hub.queueChanged();
		}
	}

	private EventHub hub() {
		OperationsPane p = pane.get();
		// Callers skip the event on any null, including a null from getEventHub.
		return p == null || p.isDisposed() ? null : p.getEventHub();
	}
}
