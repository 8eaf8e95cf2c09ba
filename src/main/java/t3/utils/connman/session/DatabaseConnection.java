/*
 * Wraps a Connection2 with an ownership flag and a one-shot release. shared() builds a lease that
 * is not owned, the constructor can also build an owned one, and release closes the connection at
 * most once, and only when the lease owns it.
 */
package t3.utils.connman.session;

import java.util.Objects;

import app.utils.connman.Connection2;

/**
 * A connection taken for one job, such as an export: the job reads through
 * {@link #getConnection()} and calls {@link #release()} when done. Releasing closes the connection
 * only when the lease opened it for the job; a shared connection (the one the main window holds)
 * stays open.
 */
public class DatabaseConnection {

	private final Connection2 connection;

	private final boolean owned;

	/**
	 * Set by the first release, so repeated calls close an owned connection just once.
	 */
	private boolean released;

	/**
	 * @param connection the connection to read through
	 * @param owned whether the connection was opened for this job and is closed on release
	 */
	public DatabaseConnection(Connection2 connection, boolean owned) {
		// A null connection fails here, with the message connection, rather than later at release.
		this.connection = Objects.requireNonNull(connection, "connection");
		this.owned = owned;
	}

	/** A lease on a shared connection, which release leaves open. */
	public static DatabaseConnection shared(Connection2 connection) {
		return new DatabaseConnection(connection, false);
	}

	public Connection2 getConnection() {
		return connection;
	}

	public boolean isReleased() {
		return released;
	}

	/** Ends the lease; closes an owned connection. Later calls do nothing. */
	public synchronized void release() {
		if (released) {
			return;
		}
		released = true;
		if (owned) {
			connection.close();
		}
	}
}
