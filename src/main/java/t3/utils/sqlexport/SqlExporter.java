/*
 * Runs a migration in three layers. run starts a background thread that reports through a
 * ProgressTask. migrate(job, …) opens the saved SQL connection and loops over the units.
 * migrate(sql, target, unit, …) streams the main rows of one unit and writes one document per row.
 * Reader builds each document from a context that maps dataset names to their current rows: the
 * main row goes in first, then index groups add single looked-up rows, and build walks the mapping
 * tree.
 */
package t3.utils.sqlexport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;

import app.eldanex.gui.AppWindow;
import app.utils.NamedThread;
import app.utils.connman.Connection2;
import app.utils.export.DocumentClashMode;
import app.utils.gui.dialogs.MessageBoxes;
import t3.common.license.upsell.UpsellDialog;
import t3.sqlnosql.TableRef;
import t3.sqlnosql.connection.SqlConnection;
import t3.sqlnosql.connections.SqlConnectionStore;
import t3.task.ImportDestination;
import t3.task.ImportTask;
import t3.utils.export.model.RowConverter;
import t3.utils.export.model.TargetType;
import t3.utils.migration.ImportUnit;
import t3.utils.migration.MigrationJob;
import t3.utils.migration.QuerySource;
import t3.utils.migration.TableSource;
import t3.utils.migration.UnitSource;
import t3.utils.model.ColumnNode;
import t3.utils.model.DatasetJoin;
import t3.utils.model.GroupNode;
import t3.utils.model.IndexGroup;
import t3.utils.model.JoinCondition;
import t3.utils.model.MappingNode;
import t3.utils.model.JoinNode;
import t3.utils.swt.SwtUtils;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskManager;

/**
 * The migration engine from SQL to MongoDB: reads each unit's main table or query over JDBC, turns
 * every row into a document as the unit's mapping says (columns, sub-documents, related rows
 * joined in by their keys and embedded) and writes the documents in the unit's write mode.
 */
public class SqlExporter {

	/** The documents per unit a limited licence migrates. */
	public static final int LIMITED_LICENSE_DOCUMENTS = 1000;

	private final TaskManager jobManager;

	/**
	 * A supplier rather than a shell, because the tab's shell may be gone by the time a run ends;
	 * see parent().
	 */
	private final Supplier<Shell> shell;

	public SqlExporter(TaskManager jobManager, Supplier<Shell> shell) {
		this.jobManager = jobManager;
		this.shell = shell;
	}

	/**
	 * Runs the units in the background as an operation of the jobs view.
	 *
	 * @param quiet true to show no message when the run succeeded
	 */
	public void run(List<ImportUnit> units, MigrationJob job, boolean quiet) {
		// The total work is the number of units; the done callback reports one unit of work for
		// each finished unit.
		ProgressTask progress = jobManager.newBuilder().title("Migration from SQL").cancellable(true).totalWork(units.size()).build();
		new NamedThread(() -> {
			progress.start();
			try {
				// migrate polls progress::isCancelled, so a cancel from the jobs view takes effect
				// before the next unit or row, not at once.
				long written = migrate(job, units, progress::isCancelled, message -> {
					progress.log(message);
					progress.worked(1);
				});
				// A cancelled run also reaches this line and reports the documents written before
				// it stopped.
				progress.complete("Migrated " + written + " document(s)");
				if (!quiet) {
					// Message boxes go through SwtUtils.runAsync because this code runs on the
					// background thread.
					SwtUtils.runAsync(() -> MessageBoxes.showInfo(parent(), "Migration from SQL", "Migrated " + written + " document(s)."));
				}
			} catch (Exception e) {
				Logger.warn(e, "Migration from SQL failed");
				// String.valueOf turns a null exception message into the text null instead of
				// failing.
				progress.fail(String.valueOf(e.getMessage()), e);
				SwtUtils.runAsync(() -> MessageBoxes.showErrorWithCause(parent(), "Error during migration", String.valueOf(e.getMessage()), e));
			}
		}, "Migration from SQL").start();
	}

	/** The shell to report in; the window's when the tab was closed during the run. */
	private Shell parent() {
		try {
			// If the supplier throws SWTException, the main window's shell is used instead.
			return shell.get();
		} catch (SWTException e) {
			return AppWindow.getShell();
		}
	}

	/**
	 * Runs the units on the calling thread, between the job's saved SQL connection and its
	 * MongoDB connection.
	 *
	 * @param done told the name of each unit finished
	 * @return the number of documents written
	 */
	public static long migrate(MigrationJob job, List<ImportUnit> units, BooleanSupplier cancelled, Consumer<String> done) throws Exception {
		// A job with no source id is handled like one whose saved connection is missing: both
		// throw before the target is connected.
		t3.sqlnosql.connections.SqlConnection saved = job.getSourceConnectionId() == null ? null
				: SqlConnectionStore.getInstance().find(job.getSourceConnectionId());
		if (saved == null) {
			throw new IllegalStateException("The source SQL connection is not saved");
		}
		Connection2 target = ImportDestination.connect(job.getTargetConnectionId());
		long written = 0;
		// One JDBC connection serves every unit and is closed when the loop ends, breaks or
		// throws.
		try (SqlConnection sql = SqlConnection.open(saved)) {
			for (ImportUnit unit : units) {
				// Cancellation is checked before each unit; a unit already under way is stopped by
				// the check in its own row loop.
				if (cancelled.getAsBoolean()) {
					break;
				}
				written += migrate(sql.getJdbcConnection(), target.getMongoDatabase(unit.getDatabase()).getCollection(unit.getCollection()), unit, cancelled);
				// done is called only after a unit returns without an exception, with the name
				// database.collection; a unit stopped part way by cancellation is still reported.
				done.accept(unit.getDatabase() + "." + unit.getCollection());
			}
		}
		return written;
	}

	/**
	 * Migrates one unit into the collection.
	 *
	 * @return the number of documents written
	 */
	public static long migrate(Connection sql, MongoCollection<Document> target, ImportUnit unit, BooleanSupplier cancelled) throws SQLException {
		DocumentClashMode mode = unit.getWriteMode();
		// The collection is prepared for the write mode before any row is read, even when the
		// source returns no rows.
		ImportTask.prepareCollection(target, mode);
		// a limited licence migrates the first documents of each unit only
		long limit = UpsellDialog.isLimitedLicense() ? LIMITED_LICENSE_DOCUMENTS : Long.MAX_VALUE;
		// The root of the mapping must be a JoinNode, or the cast fails; the target of its join is
		// the unit's main table or query.
		JoinNode root = (JoinNode) unit.getMapping().getRoot();
		UnitSource source = root.getJoin().getTarget();
		long written = 0;
		try (Reader reader = new Reader(sql); Statement statement = sql.createStatement();
				ResultSet rs = statement.executeQuery(reader.select(source))) {
			// The limit is checked before rs.next(), so no row past the limit is fetched; a cancel
			// noticed after the fetch drops that row. With a limited licence, a unit stops after
			// 1000 written documents, and rows that writeDocument does not write do not count
			// toward the limit.
			while (written < limit && rs.next() && !cancelled.getAsBoolean()) {
				// A new context for each row keeps joined rows of one document out of the next.
				Map<String, Map<String, Object>> context = new HashMap<>();
				context.put(source.getName(), reader.row(source.getName(), rs));
				// The index groups add their rows before the mapping is built, so column nodes can
				// read them.
				reader.joinGroups(root.getJoin(), context);
				// The root's child must build to a Document, which only a group node does; a
				// column or join child would fail this cast.
				if (ImportTask.writeDocument(target, (Document) reader.build(root.getChild(), context), mode)) {
					written++;
				}
			}
		}
		return written;
	}

	/**
	 * Reads the rows of one unit; joined rows are read by prepared statements, the key values as
	 * parameters.
	 */
	private static final class Reader implements AutoCloseable {

		private final Connection sql;

		/**
		 * The driver's identifier quote, trimmed; when the driver reports none or a blank one it
		 * is empty and identifiers are written bare.
		 */
		private final String quote;

		/** The JDBC column types of each dataset. */
		private final Map<String, Map<String, Integer>> types = new HashMap<>();

		/**
		 * One prepared statement per target dataset name, built on first use, reused for every
		 * later parent row and closed in close().
		 */
		private final Map<String, PreparedStatement> statements = new HashMap<>();

		Reader(Connection sql) throws SQLException {
			this.sql = sql;
			String q = sql.getMetaData().getIdentifierQuoteString();
			this.quote = q == null || q.isBlank() ? "" : q.trim();
		}

		String select(UnitSource source) throws SQLException {
			// A table is read through RowConverter.selectAll with its catalog, schema and name; a
			// query is run as written.
			if (source instanceof TableSource t) {
				TableRef ref = t.getTableRef();
				return RowConverter.selectAll(sql, ref.getCatalog(), ref.getSchema(), ref.getTableName());
			}
			if (source instanceof QuerySource q) {
				return q.getQuery();
			}
			throw new IllegalStateException("The dataset '" + source.getName() + "' has no data");
		}

		Map<String, Object> row(String dataset, ResultSet rs) throws SQLException {
			ResultSetMetaData meta = rs.getMetaData();
			// The first result set seen for a dataset fixes its column types, because putIfAbsent
			// keeps a type once it is recorded.
			Map<String, Integer> columnTypes = types.computeIfAbsent(dataset, d -> new HashMap<>());
			Map<String, Object> row = new LinkedHashMap<>();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				// Rows are keyed by column label, so an alias in a query becomes the key; a
				// repeated label keeps its last value but its first type.
				columnTypes.putIfAbsent(meta.getColumnLabel(i), meta.getColumnType(i));
				row.put(meta.getColumnLabel(i), rs.getObject(i));
			}
			return row;
		}

		/** The rows of the target whose columns equal the parent row's, as the conditions pair them. */
		List<Map<String, Object>> rows(UnitSource target, List<JoinCondition> conditions, Map<String, Object> parent) throws SQLException {
			List<Map<String, Object>> rows = new ArrayList<>();
			// A null parent row yields no rows without running any statement.
			if (parent == null) {
				return rows;
			}
			String key = target.getName();
			PreparedStatement statement = statements.get(key);
			if (statement == null) {
				// A query target is wrapped as a derived table named q so that WHERE can follow
				// it. With a double-quote driver, conditions on a and b give SELECT * FROM (query)
				// q WHERE "a" = ? AND "b" = ?.
				StringBuilder sb = new StringBuilder(target instanceof QuerySource ? "SELECT * FROM (" + select(target) + ") q" : select(target));
				for (int i = 0; i < conditions.size(); i++) {
					sb.append(i == 0 ? " WHERE " : " AND ").append(quote(conditions.get(i).getTargetColumn())).append(" = ?");
				}
				statement = sql.prepareStatement(sb.toString());
				statements.put(key, statement);
			}
			for (int i = 0; i < conditions.size(); i++) {
				Object value = parent.get(conditions.get(i).getSourceColumn());
				// A null key value could never match under SQL equality, so no rows are returned
				// and the statement is not run.
				if (value == null) {
					return rows;
				}
				statement.setObject(i + 1, value);
			}
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					rows.add(row(target.getName(), rs));
				}
			}
			return rows;
		}

		private String quote(String identifier) {
			// Doubles any quote inside the name; for example, a"b becomes "a""b" with a
			// double-quote driver, and with no quote string the name is returned unchanged.
			return quote + (quote.isEmpty() ? identifier : identifier.replace(quote, quote + quote)) + quote;
		}

		/** Adds the first matching row of each dataset the join brings in by its USING groups. */
		void joinGroups(DatasetJoin join, Map<String, Map<String, Object>> context) throws SQLException {
			// Each group reads the row of its source dataset from the context; if that dataset has
			// not been added yet or has no row, rows() gives none and the target is stored as
			// null.
			for (IndexGroup group : join.getIndexGroups()) {
				List<Map<String, Object>> rows = rows(group.getTarget(), group.getConditions(), context.get(group.getSourceName()));
				// Only the first matching row counts; a group with no match is stored as null, so
				// column nodes on it build null.
				context.put(group.getTarget().getName(), rows.isEmpty() ? null : rows.get(0));
			}
		}

		Object build(MappingNode node, Map<String, Map<String, Object>> context) throws SQLException {
			if (node instanceof ColumnNode c) {
				// A dataset with no row in the context gives null for all of its columns.
				Map<String, Object> row = context.get(c.getReference().getDatasetName());
				if (row == null) {
					return null;
				}
				// A row in the context means row() has recorded that dataset's types, so this
				// lookup finds the dataset. The column's JDBC type picks the TargetType
				// conversion, and an unknown column gives its raw value.
				Integer type = types.get(c.getReference().getDatasetName()).get(c.getReference().getColumnName());
				Object value = row.get(c.getReference().getColumnName());
				return type == null ? value : TargetType.forJdbcType(type).convert(value);
			}
			if (node instanceof GroupNode g) {
				Document document = new Document();
				for (Pair field : g.getChildren()) {
					// Fields follow the group's child order, and a field whose value builds to
					// null is still stored.
					document.put((String) field.getKey(), build((MappingNode) field.getValue(), context));
				}
				return document;
			}
			if (node instanceof JoinNode t) {
				DatasetJoin join = t.getJoin();
				List<Object> values = new ArrayList<>();
				for (Map<String, Object> row : rows(join.getTarget(), join.getConditions(), context.get(join.getSourceName()))) {
					// Each joined row gets its own copy of the context, so sibling rows and the
					// caller's context stay unchanged.
					Map<String, Map<String, Object>> inner = new HashMap<>(context);
					inner.put(join.getTarget().getName(), row);
					// The join's own index groups are looked up again for each joined row, based
					// on that row.
					joinGroups(join, inner);
					values.add(build(t.getChild(), inner));
					// A non-array join stops after its first row; in an array join every row adds
					// one element.
					if (!t.isArray()) {
						break;
					}
				}
				// An array join with no rows gives an empty list; a single join with no rows gives
				// null.
				return t.isArray() ? values : values.isEmpty() ? null : values.get(0);
			}
			return null;
		}

		@Override
		public void close() throws SQLException {
			// Only the cached join statements are closed here; migrate's try-with-resources closes
			// the main statement and its result set.
			for (PreparedStatement statement : statements.values()) {
				statement.close();
			}
		}
	}
}
