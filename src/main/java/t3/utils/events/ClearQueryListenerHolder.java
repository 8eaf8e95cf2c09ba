/*
 * Holds one process-wide list of Runnable callbacks: code registers them with addListener, and
 * notifyListeners runs each in the order it was added.
 */
package t3.utils.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners told when a query is run anew from the run shortcut or button, so that helpers
 * showing the previous query's state clear it.
 */
public final class ClearQueryListenerHolder {

	private static final ClearQueryListenerHolder INSTANCE = new ClearQueryListenerHolder();

	/**
	 * A copy-on-write list lets a listener add or remove listeners while notifyListeners is
	 * iterating, because the loop walks a snapshot of the list.
	 */
	private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

	public static ClearQueryListenerHolder getInstance() {
		return INSTANCE;
	}

	public void addListener(Runnable listener) {
		listeners.add(listener);
	}

	public void removeListener(Runnable listener) {
		listeners.remove(listener);
	}

	public void notifyListeners() {
		listeners.forEach(Runnable::run);
	}
}
