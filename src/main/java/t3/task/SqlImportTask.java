package t3.task;

import java.util.UUID;

import app.task.ui.AppAction;

/**
 * Imports one table of a relational database (a saved SQL connection) into a collection. The
 * task keeps its settings, but the SQL import engine (reading the table schema and rows of the
 * SQL source) is not part of this build: running the task reports that.
 */
public class SqlImportTask extends ImportTask {

	private UUID sqlConnectionId;

	private String sourceTable;

	public SqlImportTask(String name) {
		super(name);
	}

	@Override
	public AppAction getType() {
		return AppAction.SQL_IMPORT;
	}

	/** The id of the saved SQL source connection. */
	public UUID getSqlConnectionId() {
		return sqlConnectionId;
	}

	public void setSqlConnectionId(UUID sqlConnectionId) {
		this.sqlConnectionId = sqlConnectionId;
	}

	/** The table, optionally qualified by its schema ("schema.table"). */
	public String getSourceTable() {
		return sourceTable;
	}

	public void setSourceTable(String sourceTable) {
		this.sourceTable = sourceTable;
	}

	@Override
	protected void execute() throws Exception {
		throw new UnsupportedOperationException("SQL import is not part of this build yet.");
	}
}
