/*
 * Runs a saved MongoDB-to-SQL migration. execute resolves the saved SQL connection from SqlTarget,
 * connects the MongoDB source through ImportDestination.connect and checks that every configured
 * collection exists before any SQL connection is opened. Each collection is then loaded fully into
 * memory and given, with a ColumnSet built from the same documents, to one SqlTableWriter that
 * shares the JDBC connection, the target schema and the SQL format.
 */
package t3.task;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bson.Document;

import com.mongodb.client.MongoDatabase;

import app.task.Task;
import app.task.ui.AppAction;
import t3.sqlnosql.connection.SqlConnection;
import t3.utils.sqlexport.SqlTableWriter;
import t3.utils.sqlexport.columns.ColumnSet;

/**
 * A saved migration from MongoDB to a relational database: the MongoDB connection, database and
 * collections to read, and the SQL target. A run writes each collection into a table of the
 * same name, embedded documents as columns and arrays as tables of their own ({@link ColumnSet});
 * the rows an earlier run wrote for a document are replaced.
 */
public class MigrationToSqlTask extends Task {

	private UUID sourceConnectionId;

	/**
	 * Never null: the setter stores an empty string for null.
	 */
	private String sourceDatabase = "";

	/**
	 * The setter stores a copy, while the getter returns the live list, so edits made through the
	 * getter change the task.
	 */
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
		// Checked first, so nothing connects to MongoDB when the SQL target is missing.
		t3.sqlnosql.connections.SqlConnection saved = sqlTarget.getTargetConnection();
		if (saved == null) {
			throw new IllegalStateException("No SQL target connection selected, or it is no longer saved");
		}
		// Throws IllegalStateException when the source connection is not saved, and blocks while a
		// new connection is made.
		MongoDatabase database = ImportDestination.connect(sourceConnectionId).getMongoDatabase(sourceDatabase);
		// as the migration from SQL does with its source tables, every source must resolve before anything is written
		List<String> existing = database.listCollectionNames().into(new ArrayList<>());
		// With configured collections [a, b, c] and a database holding [a, c], unresolvable is [b]
		// and nothing is written.
		List<String> unresolvable = sourceCollections.stream().filter(c -> !existing.contains(c)).toList();
		if (!unresolvable.isEmpty()) {
			throw new IllegalStateException("Some of the configured source collections cannot be resolved in the database '"
					+ sourceDatabase + "':\n\n" + String.join("\n", unresolvable));
		}
		// try-with-resources closes the SQL connection after the last collection, and also when a
		// write fails part way.
		try (SqlConnection sql = SqlConnection.open(saved)) {
			SqlTableWriter writer = new SqlTableWriter(sql.getJdbcConnection(), sqlTarget.getSchema(), saved.getSqlFormat());
			for (String collection : sourceCollections) {
				// The whole collection is read into memory so that the ColumnSet sees every
				// document before the rows are written.
				List<Document> documents = database.getCollection(collection).find().into(new ArrayList<>());
				writer.write(new ColumnSet(collection, documents, true, true, true), documents);
			}
		}
	}
}
