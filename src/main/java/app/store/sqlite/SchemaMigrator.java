/*
 * Upgrades an SQLite history file in place. It reads every pair of collection id and summary id
 * from the mapping table, then compares each existing table's columns with the wanted set and adds
 * any that are missing. When a collection table gains data_type in this run, its existing rows get
 * the BSON type id so that old rows carry a type. Running it again finds nothing missing and
 * changes nothing.
 */
package app.store.sqlite;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.pmw.tinylog.Logger;

import app.history.action.ActionId;
import app.history.store.access.connection.ConnectionProvider;
import app.history.store.model.action.ActionDataType;

/**
 * Brings one history file up to the current schema (history database version 1). Older files
 * lack the {@code data_type} and {@code document_id_typed} columns of the collection tables and
 * the {@code operation} and {@code document_count} columns of the summary tables; the migration
 * adds what is missing and marks old rows as BSON data. Files without a
 * {@code collection_name_mapping} table are left alone. The caller owns the transaction.
 */
public class SchemaMigrator {

	private static final String TABLE_EXISTS = "SELECT name FROM sqlite_schema WHERE type='table' AND name=?";

	/** Columns a collection table must have, with their types. */
	private static final Map<String, String> ACTION_COLUMNS = new LinkedHashMap<>();
	/** Columns a summary table must have, with their types. */
	private static final Map<String, String> SUMMARY_COLUMNS = new LinkedHashMap<>();

	static {
		// LinkedHashMap keeps insertion order, so missing columns are added in the order listed
		// here.
		ACTION_COLUMNS.put("action_id", "INTEGER");
		ACTION_COLUMNS.put("document_id", "BLOB");
		ACTION_COLUMNS.put("time", "TEXT");
		ACTION_COLUMNS.put("data_type", "INTEGER");
		ACTION_COLUMNS.put("data", "BLOB");
		ACTION_COLUMNS.put("document_id_typed", "BLOB");

		SUMMARY_COLUMNS.put("action_id", "INTEGER");
		SUMMARY_COLUMNS.put("time", "TEXT");
		SUMMARY_COLUMNS.put("operation", "TEXT");
		SUMMARY_COLUMNS.put("document_count", "INTEGER");
	}

	private final ConnectionProvider database;

	public SchemaMigrator(ConnectionProvider database) {
		this.database = database;
	}

	/**
	 * Adds the missing columns to every collection and summary table the mapping table names.
	 */
	public void migrate() throws SQLException {
		// Without the mapping table there is nothing to enumerate, so the file is left untouched.
		if (!tableExists(CollectionDao.mappingTableName)) {
			return;
		}
		// All pairs are collected and the result set is closed before any table is altered on the
		// same connection.
		List<String[]> mappings = new ArrayList<>();
		String sql = "SELECT collection_id, collection_summary_id FROM " + SqlIdentifiers.quote(CollectionDao.mappingTableName);
		try (var statement = database.getConnection().createStatement(); var rs = statement.executeQuery(sql)) {
			while (rs.next()) {
				mappings.add(new String[] { rs.getString(1), rs.getString(2) });
			}
		}
		for (String[] mapping : mappings) {
			String collectionId = mapping[0];
			String summaryId = mapping[1];
			// A null id, or a table that was never created, is skipped, so an incomplete mapping
			// does not stop the migration.
			if (collectionId != null && tableExists(collectionId)) {
				boolean addedDataType = addMissingColumns(collectionId, ACTION_COLUMNS).contains("data_type");
				// Only a freshly added data_type column is backfilled; if the column existed
				// already, its NULL values are left as they are.
				if (addedDataType) {
					markAsBson(collectionId);
				}
			}
			if (summaryId != null && tableExists(summaryId)) {
				addMissingColumns(summaryId, SUMMARY_COLUMNS);
			}
		}
	}

	/** Adds each wanted column the table lacks; returns the names added. */
	private Set<String> addMissingColumns(String table, Map<String, String> wanted) throws SQLException {
		// The comparison ignores case because SQLite treats column names that way, so a column
		// spelled DATA_TYPE counts as present.
		Set<String> present = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		try (var statement = database.getConnection().prepareStatement("SELECT name FROM pragma_table_info(?)")) {
			statement.setString(1, table);
			try (var rs = statement.executeQuery()) {
				while (rs.next()) {
					present.add(rs.getString(1));
				}
			}
		}
		Set<String> added = new TreeSet<>();
		for (Map.Entry<String, String> column : wanted.entrySet()) {
			if (!present.contains(column.getKey())) {
				// ADD COLUMN gives existing rows NULL in the new column. Example: an old table
				// with action_id, document_id, time and data gains data_type and then
				// document_id_typed, and the method returns both names.
				String alter = "ALTER TABLE " + SqlIdentifiers.quote(table) + " ADD COLUMN "
						+ SqlIdentifiers.quote(column.getKey()) + " " + column.getValue();
				try (var statement = database.getConnection().createStatement()) {
					statement.execute(alter);
				}
				Logger.info("History table " + table + ": added column " + column.getKey());
				added.add(column.getKey());
			}
		}
		return added;
	}

	private void markAsBson(String table) throws SQLException {
		// Touches only rows whose data_type is still NULL, which right after the column was added
		// means every existing row.
		String sql = "UPDATE " + SqlIdentifiers.quote(table) + " SET data_type=? WHERE data_type IS NULL";
		try (var statement = database.getConnection().prepareStatement(sql)) {
			statement.setInt(1, ActionDataType.BSON.getTypeId());
			statement.executeUpdate();
		}
	}

	public boolean tableExists(String tableName) throws SQLException {
		try (var statement = database.getConnection().prepareStatement(TABLE_EXISTS)) {
			statement.setString(1, tableName);
			try (var rs = statement.executeQuery()) {
				return rs.next();
			}
		}
	}

	/** Removes every row the action wrote to the table; returns the number removed. */
	public int remove(String tableName, ActionId actionId) throws SQLException {
		String sql = "DELETE FROM " + SqlIdentifiers.quote(tableName) + " WHERE action_id=?";
		try (var statement = database.getConnection().prepareStatement(sql)) {
			statement.setLong(1, actionId.value());
			// Returns 0 when the action wrote nothing to the table; a null or empty table name
			// makes quote throw.
			return statement.executeUpdate();
		}
	}
}
