/*
 * Wraps one factory function that makes new connections. Each lookup method just applies the
 * factory, to a shared folder or to null for the top level, so the argument passed is the only
 * difference between them.
 */
package t3.utils.connman.defaults;

import java.util.function.Function;

import app.utils.connman.ConnectionHandle;
import t3.folders.SharedFolder;

/**
 * The connection a new one starts from: made for a shared folder, or for the top level.
 */
public class ConnectionLookup {

	private final Function<SharedFolder, ConnectionHandle> factory;

	/** @param factory makes a new, unsaved connection for the folder (null for the top level) */
	public ConnectionLookup(Function<SharedFolder, ConnectionHandle> factory) {
		this.factory = factory;
	}

	/** A new connection next to a connection of the shared folder. */
	public ConnectionHandle forConnection(SharedFolder folder) {
		// Same call as forSharedFolder; the folder passed decides where the factory puts the new
		// connection.
		return factory.apply(folder);
	}

	/** A new connection in the shared folder. */
	public ConnectionHandle forSharedFolder(SharedFolder folder) {
		return factory.apply(folder);
	}

	/** A new connection at the top level. */
	public ConnectionHandle fallback() {
		// Passing null asks the factory for a connection at the top level, as its parameter note
		// states.
		return factory.apply(null);
	}

	/** Same as {@link #fallback()}. */
	public ConnectionHandle getDefault() {
		// getDefault delegates to fallback, so both return a fresh connection from the factory on
		// each call.
		return fallback();
	}
}
