/*
 * Singleton bridge between the event dispatcher and the UI. setupEventHandler registers it,
 * accepts picks the event types it wants, and handle passes each event to the current listeners.
 */
package t3.sharing;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import t3.sharing.dispatch.AppEvent;
import t3.sharing.dispatch.AppEventDispatcher;
import t3.sharing.dispatch.AppEventHandler;

/**
 * Handles the account-level events of the {@link AppEventDispatcher}: invitations to shared
 * folders and quick shares ({@code invitation} events) and changes of the user's roles
 * ({@code role} events). Each is logged and passed to the listeners added here.
 */
public enum ShareEventHandler implements AppEventHandler {

	INSTANCE;

	/** Event types handled here. */
	public static final List<String> TYPES = List.of("invitation", "role");

	/**
	 * Copy-on-write, so handle iterates a snapshot and listeners may be added or removed while an
	 * event is being delivered.
	 */
	private final List<Consumer<AppEvent>> listeners = new CopyOnWriteArrayList<>();

	/** Registers with the dispatcher. */
	public void setupEventHandler() {
		AppEventDispatcher.INSTANCE.addEventHandler(this);
	}

	public void addListener(Consumer<AppEvent> listener) {
		// Null listeners are ignored.
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public void removeListener(Consumer<AppEvent> listener) {
		listeners.remove(listener);
	}

	@Override
	public boolean accepts(String type) {
		for (String handled : TYPES) {
			// Matches the type itself or a dotted subtype: invitation and invitation.created pass,
			// but invitations does not.
			if (type.equals(handled) || type.startsWith(handled + ".")) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void handle(AppEvent event) {
		Logger.debug("Sharing event {}", event.getType());
		for (Consumer<AppEvent> listener : listeners) {
			// A failing listener is logged and skipped, so the remaining listeners still get the
			// event.
			try {
				listener.accept(event);
			} catch (RuntimeException e) {
				Logger.error(e, "Sharing event listener failed on {}", event.getType());
			}
		}
	}
}
