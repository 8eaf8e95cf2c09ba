/*
 * Keeps a migration job as its saved map and runs it. execute rebuilds the job and connects to its
 * target when one is set. It opens the saved SQL source only to validate the enabled units against
 * its schema and closes it again. Only then does it hand the units to SqlExporter.migrate.
 */
package t3.task;

import java.util.List;
import java.util.Map;

import app.task.Task;
import app.task.ui.AppAction;
import app.utils.connman.Connection2;
import t3.sqlnosql.connection.SqlConnection;
import t3.sqlnosql.connections.SqlConnectionStore;
import t3.utils.migration.ErrorMessage;
import t3.utils.migration.ImportUnit;
import t3.utils.migration.MigrationJob;
import t3.utils.migration.SchemaCache;
import t3.utils.sqlexport.SqlExporter;
import t3.utils.validation.Validator;

/**
 * A saved migration from a relational database to MongoDB: the migration job of the SQL
 * migration tab. A run checks the enabled units against the SQL schema and migrates them.
 */
public class SqlMigrationTask extends Task {

	/** The job in its saved form ({@link MigrationJob#toMap(boolean)}); null for a new task. */
	private Map<String, Object> job;

	public SqlMigrationTask(String name) {
		super(name);
	}

	public SqlMigrationTask(String name, MigrationJob job) {
		super(name);
		this.job = job.toMap(true);
	}

	@Override
	public AppAction getType() {
		return AppAction.MIGRATION_FROM_SQL;
	}

	public MigrationJob getJob() {
		return job == null ? new MigrationJob() : MigrationJob.fromMap(job);
	}

	@Override
	protected void execute() throws Exception {
		MigrationJob migration = getJob();
		List<ImportUnit> units = migration.getEnabledUnits();
		// Without a target id the validation gets a null target connection.
		Connection2 target = migration.getTargetConnectionId() == null ? null : ImportDestination.connect(migration.getTargetConnectionId());
		t3.sqlnosql.connections.SqlConnection saved = migration.getSourceConnectionId() == null ? null
				: SqlConnectionStore.getInstance().find(migration.getSourceConnectionId());
		if (saved == null) {
			throw new IllegalStateException("The source SQL connection is not saved");
		}
		try (SqlConnection sql = SqlConnection.open(saved)) {
			List<ErrorMessage> errors = migration.validate(target, new Validator(new SchemaCache(sql))::validate, units);
			if (!errors.isEmpty()) {
				// Only the first validation error is reported; it stops the run before anything is
				// migrated.
				throw new IllegalStateException(errors.get(0).description);
			}
		}
		// The cancel check always answers false and the per-unit callback does nothing, so a run
		// started here cannot be stopped through it and reports nothing per unit.
		SqlExporter.migrate(migration, units, () -> false, unit -> {
		});
	}
}
