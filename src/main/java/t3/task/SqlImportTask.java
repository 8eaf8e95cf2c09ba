/*
 * Builds and runs the import of one SQL table into a collection. setJob keeps the job as its saved
 * map and copies the SQL source and the target of the job's first unit into the task's fields and
 * destination. execute rebuilds the job from that map and checks the unit, its table and the saved
 * SQL connection. It then opens the target collection and the SQL table, and streams the table's
 * documents through an iterator that masks each one as writeDocuments pulls it. The number written
 * is kept in lastWritten.
 */
package t3.task;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bson.Document;

import app.task.ui.AppAction;
import app.utils.export.ImportJob;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingItem;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.resolvers.FieldMaskResolver;
import t3.sqlnosql.connection.SqlConnection;
import t3.sqlnosql.connections.SqlConnectionStore;
import t3.utils.export.model.ImportUnit;
import t3.utils.sampling.sql.job.SqlTableSource;
import t3.utils.sampling.sql.request.MaskingSettings;

/**
 * Imports one table of a relational database (a saved SQL connection, read over JDBC) into a
 * collection. The settings are those of the SQL import tab: an import job whose first unit
 * ({@link ImportUnit}) names the SQL source, the column mappings, the conversion options, the
 * target collection and its data masking. The JDBC driver of the database must be on the class
 * path.
 */
public class SqlImportTask extends ImportTask {

	private UUID sqlConnectionId;

	private String sourceTable;

	/** The import job in its saved form ({@link ImportJob#toMap()}); null for a task without one. */
	private Map jobConfig;

	/**
	 * Transient, so the count is not kept when the task is serialized; it changes only when a run
	 * gets through writeDocuments, and a failed run leaves the previous value.
	 */
	private transient long lastWritten;

	public SqlImportTask(String name) {
		super(name);
	}

	/**
	 * A task for the given job of the SQL import tab; the destination is the target of its unit.
	 */
	public SqlImportTask(String name, ImportJob job) {
		super(name);
		setJob(job);
	}

	@Override
	public AppAction getType() {
		return AppAction.SQL_IMPORT;
	}

	/** The import job, rebuilt from the saved settings. */
	public ImportJob getJob() {
		// Without a saved job the result is a job with no units, which firstUnit turns into null
		// and execute into an error.
		if (jobConfig == null) {
			return new ImportJob(Collections.emptyList());
		}
		return new ImportJob(jobConfig);
	}

	/**
	 * Sets the job; the SQL source and the destination follow its first unit.
	 */
	public void setJob(ImportJob job) {
		this.jobConfig = job.toMap();
		ImportUnit unit = firstUnit(job);
		// A job whose first unit is missing leaves the source fields and the destination as they
		// were; only the saved map is replaced.
		if (unit != null) {
			sqlConnectionId = unit.getSourceConnectionId();
			sourceTable = unit.getSourceName();
			ImportDestination destination = new ImportDestination(unit.getTargetConnectionId(),
					unit.getTargetDatabase(), unit.getTargetCollection());
			destination.setInsertionMode(unit.getInsertionMode());
			setDestination(destination);
		}
	}

	private static ImportUnit firstUnit(ImportJob job) {
		List units = job.getImportUnits();
		// The unit list is raw, so the first element is type-checked; anything but an ImportUnit
		// counts as no unit.
		return units.isEmpty() || !(units.get(0) instanceof ImportUnit) ? null : (ImportUnit) units.get(0);
	}

	/** The id of the saved SQL source connection. */
	public UUID getSqlConnectionId() {
		return sqlConnectionId;
	}

	public void setSqlConnectionId(UUID sqlConnectionId) {
		this.sqlConnectionId = sqlConnectionId;
	}

	/** The table, qualified by its catalog and schema where set ("schema.table"). */
	public String getSourceTable() {
		return sourceTable;
	}

	public void setSourceTable(String sourceTable) {
		this.sourceTable = sourceTable;
	}

	/** The number of documents the last run wrote. */
	public long getLastWritten() {
		return lastWritten;
	}

	@Override
	protected void execute() throws Exception {
		// The run reads only the saved job map, not the sqlConnectionId and sourceTable fields, so
		// the checks below use the unit rebuilt from that map.
		ImportUnit unit = firstUnit(getJob());
		if (unit == null) {
			throw new IllegalStateException("The task has no SQL table to import");
		}
		if (unit.getSourceTable() == null || unit.getSourceTable().isEmpty()) {
			throw new IllegalStateException("No source table selected");
		}
		t3.sqlnosql.connections.SqlConnection saved = unit.getSourceConnectionId() == null ? null
				: SqlConnectionStore.getInstance().find(unit.getSourceConnectionId());
		if (saved == null) {
			throw new IllegalStateException("No SQL source connection selected, or it is no longer saved");
		}
		// The target is opened before the SQL connection, so a bad target fails the run before the
		// database is opened.
		var target = openTargetCollection();
		MaskingItem masking = unit.getTarget().getMaskingItem();
		FieldMaskResolver resolver = new FieldMaskResolver();
		Random random = new Random();
		// Resources close in reverse order: the table source first, then the connection it reads
		// through.
		try (SqlConnection connection = SqlConnection.open(saved);
				SqlTableSource source = new SqlTableSource(new MaskingSettings(connection, unit.getSourceCatalog(),
						unit.getSourceSchema(), unit.getSourceTable(), unit.getFilter(), unit.getOptions(), 0))) {
			Iterator<Document> documents = new Iterator<Document>() {
				@Override
				public boolean hasNext() {
					return source.hasNext();
				}

				@Override
				public Document next() {
					Document document = source.next();
					// Masking applies only when the unit's item has a rule that is enabled and
					// counts at least one rule; one Random serves every document of the run.
					if (masking != null && masking.getRule() != null && masking.getRule().isEnabled()
							&& masking.getRule().getRuleCount() > 0) {
						document = resolver.mask(document, masking.getRule(), random);
					}
					return document;
				}
			};
			lastWritten = writeDocuments(target, documents);
		}
	}
}
