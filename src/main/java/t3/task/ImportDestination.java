/*
 * Holds the target of an import as plain fields so it can be saved with the task, and turns the
 * saved connection id into a live Connection2 through the shared ConnectionRegistry. getConnection
 * only looks up an open connection. openConnection and the static connect, which other tasks also
 * call, reuse an open connection or connect the saved ConnectionInfo and block until that
 * completes.
 */
package t3.task;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import app.utils.export.DocumentClashMode;

/**
 * Where an import task writes: a saved MongoDB connection (by id), a database, a collection and
 * how documents whose _id already exists are handled. Saved with the task.
 */
public class ImportDestination {

	private UUID connectionId;

	private String database;

	private String collection;

	/**
	 * Overwriting is the default; ImportTask also treats a null mode as overwrite.
	 */
	private DocumentClashMode insertionMode = DocumentClashMode.OVERWRITE_EXISTING;

	public ImportDestination() {
	}

	public ImportDestination(UUID connectionId, String database, String collection) {
		this.connectionId = connectionId;
		this.database = database;
		this.collection = collection;
	}

	public UUID getConnectionId() {
		return connectionId;
	}

	public void setConnectionId(UUID connectionId) {
		this.connectionId = connectionId;
	}

	/**
	 * The open connection of the target, or null when it is not open (or none is set).
	 */
	public Connection2 getConnection() {
		// Never connects, so a caller that needs a live connection uses openConnection instead.
		return ConnectionRegistry.getInstance().getConnection(connectionId);
	}

	/**
	 * The open connection of the target, connecting first when it is not open.
	 *
	 * @throws IllegalStateException when no connection is set or it is no longer saved
	 */
	public Connection2 openConnection() throws InterruptedException, ExecutionException {
		return connect(connectionId);
	}

	/**
	 * Three outcomes: an open connection is returned as is; a null id or an id that is not among
	 * the saved connections throws IllegalStateException; otherwise a CONNECT is started and get
	 * waits for it, so the calling thread blocks and a failed connect surfaces as
	 * ExecutionException.
	 */
	public static Connection2 connect(UUID id) throws InterruptedException, ExecutionException {
		Connection2 open = ConnectionRegistry.getInstance().getConnection(id);
		if (open != null) {
			return open;
		}
		// A null id skips the lookup and ends in the not-saved error.
		ConnectionInfo info = id == null ? null : ConnectionRegistry.getInstance().findConnection(id);
		if (info == null) {
			throw new IllegalStateException("The connection of this task is not saved in the Connection Manager");
		}
		return ConnectionRegistry.getInstance().connect(info, ConnectionAction.CONNECT, null).get();
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public String getCollection() {
		return collection;
	}

	public void setCollection(String collection) {
		this.collection = collection;
	}

	public DocumentClashMode getInsertionMode() {
		return insertionMode;
	}

	public void setInsertionMode(DocumentClashMode insertionMode) {
		this.insertionMode = insertionMode;
	}
}
