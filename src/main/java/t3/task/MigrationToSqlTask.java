package t3.task;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.task.Task;
import app.task.ui.AppAction;

/**
 * A saved migration from MongoDB to a relational database: the MongoDB connection, database and
 * collections to read, and the SQL target. The migration engine is not part of this build, so
 * running the task fails with a message saying so.
 */
public class MigrationToSqlTask extends Task {

	/** The message a run ends with while the engine is missing. */
	public static final String NOT_IN_BUILD = "Migration to SQL is not part of this build.";

	private UUID sourceConnectionId;

	private String sourceDatabase = "";

	private List<String> sourceCollections = new ArrayList<>();

	private SqlTarget sqlTarget = new SqlTarget();

	public MigrationToSqlTask(String name) {
		super(name);
	}

	@Override
	public AppAction getType() {
		return AppAction.MIGRATION_TO_SQL;
	}

	public UUID getSourceConnectionId() {
		return sourceConnectionId;
	}

	public void setSourceConnectionId(UUID sourceConnectionId) {
		this.sourceConnectionId = sourceConnectionId;
	}

	public String getSourceDatabase() {
		return sourceDatabase;
	}

	public void setSourceDatabase(String sourceDatabase) {
		this.sourceDatabase = sourceDatabase == null ? "" : sourceDatabase;
	}

	public List<String> getSourceCollections() {
		return sourceCollections;
	}

	public void setSourceCollections(List<String> sourceCollections) {
		this.sourceCollections = new ArrayList<>(sourceCollections);
	}

	public SqlTarget getSqlTarget() {
		return sqlTarget;
	}

	@Override
	protected void execute() throws Exception {
		throw new UnsupportedOperationException(NOT_IN_BUILD);
	}
}
