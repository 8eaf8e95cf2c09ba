/*
 * Reads and writes rows of SQLite action tables whose name the caller passes in, using connections
 * taken from a ConnectionProvider. The table name is spliced into each SQL string by text
 * replacement, while values go in as bound parameters. Rows are mapped to Action2 through the
 * ActionColumn names, with time stored as the text form of LocalDateTime and parsed back with
 * LocalDateTime.parse. Callers must run createTable before the inserts and reads on a new table.
 * iterate hands back an ActionCursor that keeps its statement open until the cursor is closed,
 * while every other method closes its statement before returning; no method here closes the
 * connection.
 */
package app.store.sqlite;

import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import app.history.action.ActionId;
import app.history.store.BatchCursor;
import app.history.store.model.action.ActionColumn;
import app.history.store.model.action.Action2;
import app.history.store.access.connection.ConnectionProvider;

public class ActionDao {
    private final ConnectionProvider database;

    public ActionDao(ConnectionProvider database) {
        this.database = database;
    }

    /**
     * The name is bound as a parameter against SQLite's sqlite_schema catalog, so only a table
     * whose name matches exactly is found.
     */
    public boolean tableExists(String tableName) throws SQLException {
        String tableExistsQuery = "SELECT name FROM sqlite_schema WHERE type='table' AND name=?;";

        var connection = database.getConnection();
        try(var statement = connection.prepareStatement(tableExistsQuery)) {
            statement.setString(1, tableName);
            var rs = statement.executeQuery();

            // The loop body runs at most once: the first matching row decides the result, and a
            // query with no rows falls through to false.
            while(rs.next()) {
                var foundTableName = rs.getString("name");
                return foundTableName.equals(tableName);
            }
            return false;
        }
    }

    /**
     * Selects only rows whose action_id equals the given id. The statement is not in
     * try-with-resources because the returned cursor still reads from its result set, so the
     * caller must close the cursor to release the statement.
     */
    public BatchCursor iterate(String tableName, ActionId lastActionId) throws SQLException {
        String sql = "SELECT action_id, document_id, time, data FROM $table_name WHERE action_id=?";

        sql = sql.replace("$table_name", tableName);

        var connection = database.getConnection();
        var statement = connection.prepareStatement(sql);
        statement.setLong(1, lastActionId.value());
        var rs = statement.executeQuery();
        // The cursor gets the statement as well as the result set so that its close() can release
        // the statement.
        var cursor = new ActionCursor(this, rs, statement);
        return cursor;
    }

    /**
     * A row must match both the document_id bytes and the action_id; the first such row is mapped
     * and returned, and no match gives an empty Optional.
     */
    public Optional find(String tableName, byte[] documentId, ActionId actionId) throws SQLException {
        String sql = "SELECT action_id, document_id, time, data FROM $table_name WHERE document_id=? AND action_id=?"
                .replace("$table_name", tableName);

        var connection = database.getConnection();
        try(var statement = connection.prepareStatement(sql)) {
            statement.setBytes(1, documentId);
            statement.setLong(2, actionId.value());

            var rs = statement.executeQuery();

            while(rs.next()) {
                long actionIdLong = rs.getLong(ActionColumn.actionId.columnName());
                var documentIdRaw = rs.getBytes(ActionColumn.documentId.columnName());
                var time = rs.getString(ActionColumn.time.columnName());
                var data = rs.getBytes(ActionColumn.data.columnName());

                var actionId2 = ActionId.fromValue(actionIdLong);
                // LocalDateTime.parse expects the ISO form that insertAll writes through toString,
                // such as yyyy-MM-ddTHH:mm:ss, so text in any other format throws here.
                var time2 = LocalDateTime.parse(time);
                var action = new Action2(actionId2, documentIdRaw, time2, data);
                return Optional.of(action);
            }

            return Optional.empty();
        }

    }

    /**
     * The limit is spliced in as text rather than bound, so limit 10 yields "LIMIT 10"; SQLite
     * treats a negative limit as no upper bound.
     */
    public List list(String tableName, ActionId actionId, int limit) throws SQLException{
        String sql = "SELECT action_id, document_id, time, data FROM $table_name WHERE action_id=? LIMIT $limit"
                .replace("$table_name", tableName)
                .replace("$limit", String.valueOf(limit));

        var connection = database.getConnection();
        var actions = new ArrayList<Action2>();

        try(var statement = connection.prepareStatement(sql)) {
            statement.setLong(1, actionId.value());

            var rs = statement.executeQuery();
            while(rs.next()) {
                long actionIdLong = rs.getLong(ActionColumn.actionId.columnName());
                var documentIdRaw = rs.getBytes(ActionColumn.documentId.columnName());
                var time = rs.getString(ActionColumn.time.columnName());
                var data = rs.getBytes(ActionColumn.data.columnName());

                var actionId2 = ActionId.fromValue(actionIdLong);
                var time2 = LocalDateTime.parse(time);
                var action = new Action2(actionId2, documentIdRaw, time2, data);
                actions.add(action);
            }
            return actions;
        }
    }

    /**
     * Returns how many rows were removed. Every row with that action_id goes, and createTable
     * declares no uniqueness, so this can be more than one.
     */
    public int delete(String tableName, ActionId actionId) throws SQLException {
        String sql = "DELETE FROM $table_name WHERE action_id=?"
                .replace("$table_name", tableName);

        var connection = database.getConnection();
        try(var statement = connection.prepareStatement(sql)) {
            statement.setLong(1, actionId.value());
            return statement.executeUpdate();
        }
    }

    /**
     * One prepared statement is reused and one batch entry is added per action, so executeBatch
     * returns one update count per action, in list order.
     */
    public int[] insertAll(String tableName, List<Action2> actions) throws SQLException {
        String sql = "INSERT INTO $table_name (action_id, document_id, time, data_type, data) VALUES(?, ?, ?, ?, ?)"
                .replace("$table_name", tableName);

        var connection = database.getConnection();
         try(var statement = connection.prepareStatement(sql)) {
             for(var a : actions) {
                 statement.setLong(1, a.getActionId().value());
                 statement.setBytes(2, a.getDocumentId());
                 // Time is written as LocalDateTime text so that find, list and ActionCursor can
                 // read it back with LocalDateTime.parse.
                 statement.setString(3, a.getTime().toString());
                 statement.setInt(4, a.getDataType().getTypeId());
                 statement.setBytes(5, a.getData());
                 statement.addBatch();
            }
            return statement.executeBatch();
        }
    }

    /**
     * IF NOT EXISTS makes repeat calls no-ops. No primary key or unique constraint is declared, so
     * duplicate action_id values are accepted.
     */
    public void createTable(String tableName) throws SQLException {
        String sql = """
                CREATE TABLE IF NOT EXISTS $table_name (
                action_id INTEGER,
                document_id BLOB,
                time TEXT,
                data_type INTEGER,
                data BLOB,
                document_id_typed BLOB
                )
                """.replace("$table_name", tableName);

        var connection = database.getConnection();
        try(var statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    /**
     * IF EXISTS means dropping a table that is absent does not raise an error.
     */
    public void dropTable(String tableName) throws SQLException {
        String sql = "DROP TABLE IF EXISTS $table_name".replace("$table_name", tableName);

        var connection = database.getConnection();
        try(var statement = connection.createStatement()) {
            statement.executeUpdate(sql);
        }
    }
}
