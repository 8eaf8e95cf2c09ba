/*
 * Fans share events out to UI listeners. Once setupEventHandler registers the singleton, every
 * "share" or "share." event reaches each added listener in turn, on the dispatcher's thread. The
 * copy-on-write list lets listeners be added or removed while an event is being delivered.
 */
package t3.sharing.shares;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import t3.sharing.dispatch.AppEvent;
import t3.sharing.dispatch.AppEventDispatcher;
import t3.sharing.dispatch.AppEventHandler;

/**
 * Tells the parts of the window that show shared resources (connection tree, side panes) about
 * changes to them: every {@code share} event of the {@link AppEventDispatcher} is passed to the
 * listeners added here, on the dispatcher's thread.
 */
public enum ShareEventManager implements AppEventHandler {

	INSTANCE;

	private final List<Consumer<AppEvent>> listeners = new CopyOnWriteArrayList<>();

	/** Registers with the dispatcher. */
	public void setupEventHandler() {
		AppEventDispatcher.INSTANCE.addEventHandler(this);
	}

	public void addListener(Consumer<AppEvent> listener) {
		// Null listeners are ignored, so handle never has to check for them.
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public void removeListener(Consumer<AppEvent> listener) {
		listeners.remove(listener);
	}

	@Override
	public boolean accepts(String type) {
		return type.equals(ShareCache.SHARE_EVENTS) || type.startsWith(ShareCache.SHARE_EVENTS + ".");
	}

	@Override
	public void handle(AppEvent event) {
		for (Consumer<AppEvent> listener : listeners) {
			// Each listener is isolated: a RuntimeException is logged and the remaining listeners
			// still get the event.
			try {
				listener.accept(event);
			} catch (RuntimeException e) {
				Logger.error(e, "Share event listener failed on {}", event.getType());
			}
		}
	}
}
