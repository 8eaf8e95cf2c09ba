/*
 * Decides whether a connection candidate is left out, checking in order: a null candidate, a blank
 * server description, and a connection string equal to one saved in the program's registry.
 */
package app.utils.connman;

/**
 * Decides which connections found on the clipboard are not offered: those already saved with the
 * same connection string, and those that name no server.
 */
class ConnectionInfoFilter {

	boolean isExcluded(ConnectionInfo info) {
		if (info == null) {
			return true;
		}
		if (info.getServerDescription() == null || info.getServerDescription().isBlank()) {
			return true;
		}
		String uri = info.getUri(false);
		for (ConnectionInfo saved : ConnectionRegistry.getInstance().getConnections()) {
			if (uri.equals(saved.getUri(false))) {
				return true;
			}
		}
		return false;
	}
}
