package app.eldanex.gui;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;

/**
 * The main window's view of the saved connections: which of them were used most recently (the
 * global toolbar's "Connect" drop-down lists them).
 */
public class ConnectionManager {

	/** How many connections the recent list holds at most. */
	static final int MAX_RECENT = 10;

	/**
	 * Returns the saved connections that have been connected to, most recent first, at most
	 * {@value #MAX_RECENT}.
	 */
	public List<ConnectionInfo> getRecentConnections() {
		ConnectionRegistry registry = ConnectionRegistry.getInstance();
		if (registry == null) {
			return List.of();
		}
		return registry.getConnections().stream()
				.filter(info -> info.getLastConnected() > 0)
				.sorted(Comparator.comparingLong(ConnectionInfo::getLastConnected).reversed())
				.limit(MAX_RECENT)
				.collect(Collectors.toList());
	}

	/**
	 * Returns the open connection of the saved connection with the given id. When none is open and
	 * {@code connect} is true, connects and waits for it; otherwise (or when the id is unknown or
	 * the connect fails) returns null.
	 */
	public Connection2 getConnection(UUID id, boolean connect) {
		ConnectionRegistry registry = ConnectionRegistry.getInstance();
		if (registry == null || id == null) {
			return null;
		}
		Connection2 open = registry.getConnection(id);
		if (open != null || !connect) {
			return open;
		}
		ConnectionInfo info = registry.findConnection(id);
		if (info == null) {
			return null;
		}
		try {
			return registry.connect(info, ConnectionAction.CONNECT, null).get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		} catch (ExecutionException e) {
			Logger.error(e.getCause(), "Could not connect");
			return null;
		}
	}
}
