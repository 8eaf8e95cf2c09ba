/*
 * Tracks which registry connections have been seen and fires a UI-thread callback whenever a check
 * finds an id it has not seen before. The constructor first seeds the seen set and then
 * subscribes. Every registry change then runs checkForNewSessions, which rebuilds the set under
 * its lock and posts onChange through the display captured at construction. Readers such as
 * getSessions go straight to the registry. dispose must be called to unsubscribe.
 */
package t3.sessions.impl;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionRegistry;

/**
 * The window's view of the open connections ("sessions") of the connection registry. It watches
 * the registry and, when a connection was opened since it last looked, runs the change callback
 * on the UI thread; start-up uses that to bring the main window to the front when a connection is
 * opened from outside it (e.g. by the local MCP server).
 */
public class SessionProviderImpl {

	private final ConnectionRegistry connections;

	/**
	 * Guarded by its own monitor, which both the constructor and checkForNewSessions take before
	 * reading or rewriting it.
	 */
	private final Set<UUID> known = new LinkedHashSet<>();

	/**
	 * Kept as a single instance so that dispose removes exactly the listener that was added.
	 */
	private final Consumer<ConnectionRegistry> registryListener = registry -> checkForNewSessions();

	/**
	 * Written by setOnChange and read once per check, so each check uses one consistent callback
	 * even if it is replaced meanwhile.
	 */
	private volatile Runnable onChange;

	/** The UI thread's display, taken when the provider is built on it; null otherwise. */
	private final Display display;

	public SessionProviderImpl(ConnectionRegistry connections) {
		this.connections = connections;
		// Display.getCurrent is null unless this runs on an SWT UI thread, and then no callback is
		// ever posted.
		this.display = Display.getCurrent();
		// Seeding before subscribing means connections that are already open at construction never
		// count as new.
		synchronized (known) {
			for (Connection2 c : connections.getActiveConnections()) {
				known.add(c.getId());
			}
		}
		connections.addChangeListener(registryListener);
	}

	/** Sets what runs (on the UI thread) when a session was opened. */
	public void setOnChange(Runnable onChange) {
		this.onChange = onChange;
	}

	/** The open connections. */
	public List<Connection2> getSessions() {
		return connections.getActiveConnections();
	}

	/** The open connection of a saved connection, or null. */
	public Connection2 getSession(UUID connectionId) {
		return connections.getConnection(connectionId);
	}

	public boolean hasSessions() {
		return !getSessions().isEmpty();
	}

	public ConnectionRegistry getConnectionRegistry() {
		return connections;
	}

	/** Stops watching the registry. */
	public void dispose() {
		connections.removeChangeListener(registryListener);
	}

	/** Compares the open connections with the ones seen before and reports new ones. */
	void checkForNewSessions() {
		boolean added = false;
		synchronized (known) {
			Set<UUID> now = new LinkedHashSet<>();
			for (Connection2 c : connections.getActiveConnections()) {
				now.add(c.getId());
				if (!known.contains(c.getId())) {
					added = true;
				}
			}
			// Replacing rather than adding lets closed ids drop out. With known {A,B} and active
			// {B,C}, added becomes true and known becomes {B,C}, so a reopened A would count as
			// new again. Closing a connection alone never fires the callback.
			known.clear();
			known.addAll(now);
		}
		Runnable callback = onChange;
		// One callback is posted per check, however many connections appeared.
		if (added && callback != null) {
			if (display == null || display.isDisposed()) {
				return;
			}
			display.asyncExec(() -> {
				// Catching here stops a failing callback from propagating into the SWT event loop;
				// the failure is only logged.
				try {
					callback.run();
				} catch (RuntimeException e) {
					Logger.error(e, "Session change callback failed");
				}
			});
		}
	}
}
