/*
 * Stores raw byte key/value pairs in one SQLite table with columns k and v, and lists the
 * database's user tables. createTable prepares the table, insert appends a pair, findFirst reads
 * one back, and clear empties the table. Keys are not unique, so inserting without clearing first
 * can leave several pairs in the table.
 */
package app.store.sqlite;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import app.history.store.access.connection.ConnectionProvider;
import app.history.store.model.KeyValuePair;

public class KeyValueDao {
    public static final String tableName = "ektn";

    private final ConnectionProvider database;

    public KeyValueDao(ConnectionProvider database) {
        this.database = database;
    }

    /**
     * The query has no ORDER BY, so when several rows exist, the one returned is whichever SQLite
     * yields first; an empty table gives an empty Optional.
     */
    public Optional findFirst() throws SQLException {
        String sql = "SELECT k, v from $table_name"
                .replace("$table_name", tableName);

        // The connection is borrowed from ConnectionProvider and left open; only the statement is closed
        // here.
        var connection = database.getConnection();
        try(var statement = connection.createStatement()) {
            var resultSet = statement.executeQuery(sql);
            while(resultSet.next()) {
                byte[] k = resultSet.getBytes(1);
                byte[] v = resultSet.getBytes(2);
                var pair = new KeyValuePair(k, v);
                return Optional.of(pair);
            }
            return Optional.empty();
        }
    }

    /**
     * Returns the update count, which is 1 for this single-row insert.
     */
    public int insert(KeyValuePair item) throws SQLException {
        String sql = "INSERT INTO $table_name (k, v) VALUES(?,?)"
                .replace("$table_name", tableName);

        var connection = database.getConnection();
        try(var statement = connection.prepareStatement(sql)) {
            statement.setBytes(1, item.getKey());
            statement.setBytes(2, item.getValue());
            return statement.executeUpdate();
        }
    }

    public void createTable() throws SQLException {
        String sql = "CREATE TABLE IF NOT EXISTS $table_name (k BLOB, v BLOB)"
                .replace("$table_name", tableName);

        var connection = database.getConnection();
        try(var statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    /**
     * A DELETE with no WHERE clause removes every row but keeps the table and its columns.
     */
    public void clear() throws SQLException {
        String sql = "DELETE FROM $table_name"
                .replace("$table_name", tableName);

        var connection = database.getConnection();
        try(var statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    /**
     * In LIKE the underscore matches any single character, so this leaves out SQLite's internal
     * tables and also any name that starts with "sqlite" followed by at least one more character.
     */
    public List listTables() throws SQLException {
        String sql = "SELECT name FROM sqlite_schema WHERE type ='table' AND name NOT LIKE 'sqlite_%'";

        var connection = database.getConnection();
        var result = new ArrayList<String>();
        try(var statement = connection.createStatement()) {
            var rs = statement.executeQuery(sql);
            while(rs.next()) {
                var tableName = rs.getString("name");
                result.add(tableName);
            }
            return result;
        }
    }


}
