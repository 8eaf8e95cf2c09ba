package app.eldanex.gui;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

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
}
