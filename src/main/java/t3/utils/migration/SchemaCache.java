/*
 * Caches what an SQL connection reports: column names and foreign keys per table, and column
 * labels per query. Each load reads JDBC metadata, or runs the query, only the first time. The
 * result is stored even when reading failed, so a failure is not retried. Every public method
 * except getColumnNames is synchronized on the cache, so JDBC reads run under that lock and
 * concurrent callers wait. Tables are keyed by their normalized TableRef, and each method
 * normalizes its argument before the lookup.
 */
package t3.utils.migration;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.sqlnosql.TableRef;
import t3.sqlnosql.connection.SqlConnection;
import t3.sqlnosql.jdbc.ForeignKey;

/**
 * The column names of tables and queries and the foreign keys of tables, read from the SQL
 * connection once and kept. A table that does not exist or a query that fails is remembered as
 * such.
 */
public class SchemaCache {

	private final SqlConnection connection;

	/** Columns per table; an empty list marks a table that could not be found. */
	private final Map<TableRef, List<String>> tables = new HashMap<>();

	/**
	 * Keys per table, imported and exported in one list; a lookup that fails keeps the keys read
	 * before the failure.
	 */
	private final Map<TableRef, List<ForeignKey>> foreignKeys = new HashMap<>();

	/** Columns per query; null marks a query that failed. */
	private final Map<String, List<String>> queries = new HashMap<>();

	public SchemaCache(SqlConnection connection) {
		this.connection = connection;
	}

	/**
	 * True after any lookup of the table, whether or not it found columns.
	 */
	public synchronized boolean isTableCached(TableRef table) {
		return tables.containsKey(table.normalized());
	}

	/** Reads the table's columns unless known already; returns them (empty when there is no such table). */
	public synchronized List<String> loadTable(TableRef table) {
		TableRef ref = table.normalized();
		List<String> columns = tables.get(ref);
		if (columns == null) {
			columns = new ArrayList<>();
			// A null column pattern asks getColumns for every column of the table.
			try (ResultSet rs = connection.getJdbcConnection().getMetaData().getColumns(ref.getCatalog(), ref.getSchema(),
					ref.getTableName(), null)) {
				while (rs.next()) {
					columns.add(rs.getString("COLUMN_NAME"));
				}
			} catch (SQLException e) {
				Logger.warn(e, "Could not read the columns of {}", ref);
			}
			// After an SQL error the empty list is stored too, so the table then counts as
			// missing.
			tables.put(ref, columns);
		}
		return columns;
	}

	/** True when the table was looked up and not found. */
	public synchronized boolean isMissing(TableRef table) {
		// Loads the table first when it is not cached, so this may query the database.
		return loadTable(table).isEmpty();
	}

	public synchronized boolean areForeignKeysCached(TableRef table) {
		return foreignKeys.containsKey(table.normalized());
	}

	/** The keys by which the table points at other tables and other tables point at it. */
	public synchronized List<ForeignKey> getForeignKeys(TableRef table) {
		TableRef ref = table.normalized();
		List<ForeignKey> keys = foreignKeys.get(ref);
		if (keys == null) {
			keys = new ArrayList<>();
			try {
				DatabaseMetaData meta = connection.getJdbcConnection().getMetaData();
				// Imported keys are those by which this table points at others; exported keys are
				// those by which others point at it.
				try (ResultSet rs = meta.getImportedKeys(ref.getCatalog(), ref.getSchema(), ref.getTableName())) {
					readKeys(rs, keys);
				}
				try (ResultSet rs = meta.getExportedKeys(ref.getCatalog(), ref.getSchema(), ref.getTableName())) {
					readKeys(rs, keys);
				}
			} catch (SQLException e) {
				Logger.warn(e, "Could not read the foreign keys of {}", ref);
			}
			foreignKeys.put(ref, keys);
		}
		return keys;
	}

	private static void readKeys(ResultSet rs, List<ForeignKey> keys) throws SQLException {
		// named gathers the rows of each named key across this result set, while key carries the
		// previous row's key on to unnamed rows.
		Map<String, ForeignKey> named = new HashMap<>();
		ForeignKey key = null;
		while (rs.next()) {
			TableRef source = new TableRef(rs.getString("FKTABLE_CAT"), rs.getString("FKTABLE_SCHEM"), rs.getString("FKTABLE_NAME")).normalized();
			TableRef target = new TableRef(rs.getString("PKTABLE_CAT"), rs.getString("PKTABLE_SCHEM"), rs.getString("PKTABLE_NAME")).normalized();
			String fkName = rs.getString("FK_NAME");
			// columns of an unnamed key follow each other, starting at KEY_SEQ 1
			String id = fkName == null || fkName.isEmpty() ? null : source + "/" + fkName;
			// A named row joins the key with the same source table and name. For example, unnamed
			// rows with KEY_SEQ 1, 2, 1 give two keys, the first with two column pairs.
			key = id != null ? named.get(id) : rs.getShort("KEY_SEQ") == 1 ? null : key;
			if (key == null) {
				key = new ForeignKey(source, new ArrayList<>(), target, new ArrayList<>());
				keys.add(key);
				if (id != null) {
					named.put(id, key);
				}
			}
			// Both lists grow together, so the source and target columns of a key line up by
			// index.
			key.getSourceColumns().add(rs.getString("FKCOLUMN_NAME"));
			key.getTargetColumns().add(rs.getString("PKCOLUMN_NAME"));
		}
	}

	public synchronized boolean isQueryCached(String query) {
		return queries.containsKey(query);
	}

	/** Runs the query for its first row to learn its columns, unless known already; null when it fails. */
	public synchronized List<String> loadQuery(String query) {
		// containsKey is used, not get, because a failed query is stored as null and must still
		// count as cached.
		if (!queries.containsKey(query)) {
			List<String> columns = null;
			try (Statement statement = connection.getJdbcConnection().createStatement()) {
				// Only one row is fetched. The labels come from the result metadata, so column
				// aliases are what the mapping sees.
				statement.setMaxRows(1);
				try (ResultSet rs = statement.executeQuery(query)) {
					ResultSetMetaData meta = rs.getMetaData();
					// The list is created only after the query has run, so a failure leaves
					// columns null.
					columns = new ArrayList<>();
					for (int i = 1; i <= meta.getColumnCount(); i++) {
						columns.add(meta.getColumnLabel(i));
					}
				}
			} catch (SQLException e) {
				Logger.warn(e, "The query failed: {}", query);
			}
			// The exact query text is the key, so queries that differ only in spacing are cached
			// separately.
			queries.put(query, columns);
		}
		return queries.get(query);
	}

	/** True when the query was run and failed. */
	public synchronized boolean isQueryInvalid(String query) {
		return loadQuery(query) == null;
	}

	/**
	 * The columns of a table or query dataset.
	 *
	 * @throws IllegalStateException when the table does not exist, the query fails, or the dataset
	 *                               reads neither
	 */
	public List<String> getColumnNames(UnitSource source) {
		List<String> columns = null;
		if (source instanceof TableSource t) {
			columns = loadTable(t.getTableRef());
			// An empty list means the table was not found, so it is treated like a failed query.
			columns = columns.isEmpty() ? null : columns;
		} else if (source instanceof QuerySource q) {
			columns = loadQuery(q.getQuery());
		}
		// Any other kind of dataset, such as a DatasetPlaceholder, also ends here and throws.
		if (columns == null) {
			throw new IllegalStateException("No columns for dataset '" + source.getName() + "'");
		}
		return columns;
	}
}
