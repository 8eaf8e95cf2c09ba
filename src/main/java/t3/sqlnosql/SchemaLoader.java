/*
 * Builds a TableSchema for one table from an open connection. load walks the JDBC column metadata
 * and records each column's name, type name, JDBC type and nullability. It corrects each type from
 * the result metadata of an empty query, which runs only once the first column row shows the table
 * exists.
 */
package t3.sqlnosql;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import t3.sqlnosql.connection.SqlConnection;
import t3.sqlnosql.schema.TableSchema;

/**
 * Reads the columns of a SQL table from the JDBC metadata of an open connection.
 */
public final class SchemaLoader {

    private final SqlConnection connection;
    private final String catalog;
    private final String schema;
    private final String table;

    private SchemaLoader(SqlConnection connection, String catalog, String schema, String table) {
        this.connection = connection;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
    }

    /**
     * A loader for the given table; empty catalog or schema names match tables without one.
     */
    public static SchemaLoader readSchema(SqlConnection connection, String catalog, String schema, String table) {
        // Only stores the arguments; nothing is read until load is called.
        return new SchemaLoader(connection, catalog, schema, table);
    }

    /**
     * Reads the table's columns (blocking).
     *
     * @throws SQLException when the metadata cannot be read or the table has no columns
     */
    public TableSchema load() throws SQLException {
        TableSchema result = new TableSchema(catalog, schema, table);
        DatabaseMetaData meta = connection.getJdbcConnection().getMetaData();
        Map<String, Integer> types = null;
        // The null column pattern asks for all columns.
        try (ResultSet columns = meta.getColumns(catalog, schema, table, null)) {
            while (columns.next()) {
                // Loaded on the first row only, so a missing table costs no extra query.
                types = types != null ? types : columnTypes();
                // Where the query's column label matches the metadata name, the query's type wins;
                // otherwise the metadata's DATA_TYPE stays. Only columnNoNulls counts as not
                // nullable, so an unknown nullability counts as nullable.
                result.addColumn(new TableSchema.Column(columns.getString("COLUMN_NAME"),
                        columns.getString("TYPE_NAME"), types.getOrDefault(columns.getString("COLUMN_NAME"), columns.getInt("DATA_TYPE")),
                        columns.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls));
            }
        }
        // An empty result covers both a missing table and a name that matched nothing, and both
        // throw.
        if (result.getColumns().isEmpty()) {
            throw new SQLException("Table " + table + " was not found or has no columns");
        }
        return result;
    }

    /** The column types a run reads; SQLite's metadata gives only a column's affinity (BIGINT as INTEGER). */
    private Map<String, Integer> columnTypes() throws SQLException {
        Map<String, Integer> types = new HashMap<>();
        try (Statement statement = connection.getJdbcConnection().createStatement(); ResultSet rows = statement.executeQuery(
                t3.utils.export.model.RowConverter.selectAll(connection.getJdbcConnection(), catalog, schema, table) + " WHERE 1 = 0")) {
            for (int i = 1; i <= rows.getMetaData().getColumnCount(); i++) {
                // Keyed by column label, with 1-based indices as JDBC requires.
                types.put(rows.getMetaData().getColumnLabel(i), rows.getMetaData().getColumnType(i));
            }
        }
        return types;
    }
}
