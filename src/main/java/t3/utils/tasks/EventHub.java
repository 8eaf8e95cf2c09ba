/*
 * Relays task events from a TaskManager to any number of TaskListeners and hands each created task
 * to an optional sink. The TaskManagerListener callbacks map one to one onto add, update, remove
 * and queueChanged, and all of these go through fire. As a result, a failing listener or sink is
 * logged and never stops the others.
 */
package t3.utils.tasks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

/**
 * Passes task events on to its {@link TaskListener}s (in the order they were added) and hands
 * every added task to a sink. It is itself a {@link TaskManagerListener}, so it can listen to a
 * {@link TaskManager} and relay that manager's events.
 */
public class EventHub implements TaskManagerListener {

	/**
	 * Copy-on-write, so the loop in fire walks a snapshot, and a listener that adds or removes
	 * listeners during an event doesn't break delivery.
	 */
	private final List<TaskListener> listeners = new CopyOnWriteArrayList<>();
	private final Consumer<ProgressTask> sink;

	/** {@code sink} receives every added task; may be null. */
	public EventHub(Consumer<ProgressTask> sink) {
		this.sink = sink;
	}

	public void addListener(TaskListener listener) {
		listeners.add(listener);
	}

	public void removeListener(TaskListener listener) {
		listeners.remove(listener);
	}

	/** Hands a new task to the sink and reports it to the listeners. */
	public void add(ProgressTask task) {
		if (sink != null) {
			try {
				// The sink gets the task before any listener hears of it; if the sink fails, the
				// error is logged and the listeners are still told.
				sink.accept(task);
			} catch (RuntimeException e) {
				Logger.error(e);
			}
		}
		fire(l -> l.onTaskAdded(task));
	}

	public void update(ProgressTask task) {
		fire(l -> l.onTaskUpdated(task));
	}

	public void remove(ProgressTask task) {
		fire(l -> l.onTaskRemoved(task));
	}

	/** Cancels the task (the Operations pane's Cancel button). */
	public void delete(ProgressTask task) {
		if (task != null) {
			// This goes through the task's manager when it has one, so any related children and
			// parents are cancelled as well; a null task is ignored.
			task.requestCancel();
		}
	}

	public void queueChanged() {
		fire(TaskListener::onQueueChanged);
	}

	@Override
	public void onCreated(ProgressTask task) {
		add(task);
	}

	@Override
	public void onUpdated(ProgressTask task) {
		update(task);
	}

	@Override
	public void onRemoved(ProgressTask task) {
		remove(task);
	}

	@Override
	public void onIdle() {
		queueChanged();
	}

	/** An exception from one listener is logged; the others are still told. */
	private void fire(Consumer<TaskListener> event) {
		for (TaskListener listener : listeners) {
			try {
				event.accept(listener);
			} catch (RuntimeException e) {
				Logger.error(e);
			}
		}
	}
}
