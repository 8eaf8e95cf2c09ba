/*
 * Runs as a Callable that walks the tables and then the queries. It loads each into the shared
 * schema cache, fetching foreign keys per table, and sets the dialog's message before each step.
 */
package t3.eldanex.gui.sqlmigration;

import java.util.List;
import java.util.concurrent.Callable;

import app.utils.connman.ProgressDialog;
import t3.sqlnosql.TableRef;
import t3.utils.migration.SchemaCache;

/**
 * Loads the schemas of tables and queries into the schema cache while a progress dialog shows
 * which one.
 */
class SchemaPrefetcher implements Callable<Void> {

	private final SchemaCache schemaCache;

	private final List<TableRef> tables;

	private final List<String> queries;

	private final ProgressDialog progressDialog;

	/**
	 * Set from another thread; it is checked only before each item, so the one in progress still
	 * finishes.
	 */
	volatile boolean cancelled;

	SchemaPrefetcher(SchemaCache schemaCache, List<TableRef> tables, List<String> queries, ProgressDialog progressDialog) {
		this.schemaCache = schemaCache;
		this.tables = tables;
		this.queries = queries;
		this.progressDialog = progressDialog;
	}

	@Override
	public Void call() {
		try {
			for (TableRef table : tables) {
				if (cancelled) {
					return null;
				}
				progressDialog.setMessage("Loading schema for " + table.getQualifiedName() + "...");
				schemaCache.loadTable(table);
				schemaCache.getForeignKeys(table);
			}
			for (String query : queries) {
				if (cancelled) {
					return null;
				}
				progressDialog.setMessage("Running query...");
				schemaCache.loadQuery(query);
			}
		} finally {
			// The dialog is closed on completion, cancellation and exceptions alike; an exception
			// from the cache still propagates.
			progressDialog.close();
		}
		return null;
	}
}
