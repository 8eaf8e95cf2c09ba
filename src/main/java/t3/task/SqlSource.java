package t3.task;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import t3.sqlnosql.connections.SqlConnection;
import t3.sqlnosql.connections.SqlConnectionStore;

/**
 * The relational database a migration from SQL reads: the saved SQL connection (by id), the
 * schema and the tables to migrate.
 */
public class SqlSource {

	private UUID connectionId;

	private String schema = "";

	private List<String> tables = new ArrayList<>();

	public UUID getConnectionId() {
		return connectionId;
	}

	public void setConnectionId(UUID connectionId) {
		this.connectionId = connectionId;
	}

	/** The saved SQL connection, or null when none is set or it was deleted. */
	public SqlConnection getSqlConnection() {
		return connectionId == null ? null : SqlConnectionStore.getInstance().find(connectionId);
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema == null ? "" : schema;
	}

	public List<String> getTables() {
		return tables;
	}

	public void setTables(List<String> tables) {
		this.tables = new ArrayList<>(tables);
	}
}
