/*
 * Holds the id of a saved SQL connection and a target schema, resolving the connection from
 * SqlConnectionStore on each call.
 */
package t3.task;

import java.util.UUID;

import t3.sqlnosql.connections.SqlConnection;
import t3.sqlnosql.connections.SqlConnectionStore;

/**
 * The relational database a migration to SQL writes to: the saved SQL connection (by id) and the
 * schema the tables go into.
 */
public class SqlTarget {

	private UUID connectionId;

	private String schema = "";

	public UUID getConnectionId() {
		return connectionId;
	}

	public void setConnectionId(UUID connectionId) {
		this.connectionId = connectionId;
	}

	/** The saved SQL connection, or null when none is set or it was deleted. */
	public SqlConnection getTargetConnection() {
		return connectionId == null ? null : SqlConnectionStore.getInstance().find(connectionId);
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		// The schema is never null: null is stored as the empty string, which is also the starting
		// value.
		this.schema = schema == null ? "" : schema;
	}
}
