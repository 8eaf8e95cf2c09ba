package t3.task;

import java.util.UUID;

import app.task.Task;
import app.task.ui.AppAction;

/**
 * A saved migration from a relational database to MongoDB: the SQL source (connection, schema,
 * tables) and the MongoDB connection and database to write to. The migration engine is not part
 * of this build, so running the task fails with a message saying so.
 */
public class SqlMigrationTask extends Task {

	/** The message a run ends with while the engine is missing. */
	public static final String NOT_IN_BUILD = "Migration from SQL is not part of this build.";

	private SqlSource sqlSource = new SqlSource();

	private UUID targetConnectionId;

	private String targetDatabase = "";

	public SqlMigrationTask(String name) {
		super(name);
	}

	@Override
	public AppAction getType() {
		return AppAction.MIGRATION_FROM_SQL;
	}

	public SqlSource getSqlSource() {
		return sqlSource;
	}

	public UUID getTargetConnectionId() {
		return targetConnectionId;
	}

	public void setTargetConnectionId(UUID targetConnectionId) {
		this.targetConnectionId = targetConnectionId;
	}

	public String getTargetDatabase() {
		return targetDatabase;
	}

	public void setTargetDatabase(String targetDatabase) {
		this.targetDatabase = targetDatabase == null ? "" : targetDatabase;
	}

	@Override
	protected void execute() throws Exception {
		throw new UnsupportedOperationException(NOT_IN_BUILD);
	}
}
