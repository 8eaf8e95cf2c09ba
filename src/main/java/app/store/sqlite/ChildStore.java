/*
 * Writes, reads and deletes rows of per-collection summary tables in an SQLite history file, one
 * row per recorded action with its id, time, operation and document count. Table names come from
 * callers as summary ids and are quoted by SqlIdentifiers, while values are bound as parameters.
 * createTable must run before insert or delete on a new id; only listChildren tolerates a missing
 * table.
 */
package app.store.sqlite;

import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import app.history.action.ActionId;
import app.history.store.access.connection.ConnectionProvider;
import t3.history.store.entity.HistoryRecord;

/**
 * The summary tables of a history file: one table per collection (named by its
 * {@code collection_summary_id}), one row per recorded action.
 */
public class ChildStore {

	private static final String TABLE_EXISTS = "SELECT name FROM sqlite_schema WHERE type='table' AND name=?";

	private final ConnectionProvider database;

	public ChildStore(ConnectionProvider database) {
		this.database = database;
	}

	/** Creates the summary table when it does not exist yet. */
	public void createTable(String summaryId) throws SQLException {
		// IF NOT EXISTS makes repeated calls harmless; a null or empty summaryId makes quote throw
		// IllegalArgumentException.
		String sql = "CREATE TABLE IF NOT EXISTS " + SqlIdentifiers.quote(summaryId)
				+ " (action_id INTEGER, time TEXT, operation TEXT, document_count INTEGER)";
		try (var statement = database.getConnection().createStatement()) {
			statement.execute(sql);
		}
	}

	/** Records one action in the summary table. */
	public int insert(String summaryId, HistoryRecord record) throws SQLException {
		String sql = "INSERT INTO " + SqlIdentifiers.quote(summaryId)
				+ " (action_id, time, operation, document_count) VALUES(?, ?, ?, ?)";
		try (var statement = database.getConnection().prepareStatement(sql)) {
			statement.setLong(1, record.getActionId().value());
			// Stored as the ISO text that LocalDateTime writes, which is the form listChildren
			// parses back.
			statement.setString(2, record.getTime().toString());
			statement.setString(3, record.getOperation());
			statement.setLong(4, record.getDocumentCount());
			return statement.executeUpdate();
		}
	}

	/**
	 * Every action recorded in the summary table, oldest first. An absent table gives an empty
	 * list; rows without a readable time are skipped.
	 */
	public List<HistoryRecord> listChildren(String summaryId) throws SQLException {
		List<HistoryRecord> records = new ArrayList<>();
		// Checking first lets a collection with no recorded actions read as empty instead of
		// failing on the SELECT; a null id also returns empty here rather than reaching quote.
		if (summaryId == null || !tableExists(summaryId)) {
			return records;
		}
		String sql = "SELECT action_id, time, operation, document_count FROM " + SqlIdentifiers.quote(summaryId)
				+ " ORDER BY time, action_id";
		try (var statement = database.getConnection().createStatement(); var rs = statement.executeQuery(sql)) {
			while (rs.next()) {
				String time = rs.getString("time");
				if (time == null) {
					continue;
				}
				LocalDateTime parsed;
				try {
					parsed = LocalDateTime.parse(time);
				} catch (RuntimeException e) {
					continue;
				}
				records.add(new HistoryRecord(ActionId.fromValue(rs.getLong("action_id")), parsed,
						rs.getString("operation"), rs.getLong("document_count")));
			}
		}
		return records;
	}

	public boolean tableExists(String tableName) throws SQLException {
		try (var statement = database.getConnection().prepareStatement(TABLE_EXISTS)) {
			statement.setString(1, tableName);
			try (var rs = statement.executeQuery()) {
				// Any sqlite_schema row of type table with the bound name means the table exists.
				return rs.next();
			}
		}
	}

	/** Removes the action's summary row; returns the number of rows removed. */
	public int delete(String summaryId, ActionId actionId) throws SQLException {
		String sql = "DELETE FROM " + SqlIdentifiers.quote(summaryId) + " WHERE action_id=?";
		try (var statement = database.getConnection().prepareStatement(sql)) {
			statement.setLong(1, actionId.value());
			// Returns 0 when the action has no row in the table; a null or empty summaryId makes
			// quote throw.
			return statement.executeUpdate();
		}
	}
}
