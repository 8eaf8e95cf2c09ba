/*
 * Immutable value holding everything a masking preview reads. It carries the SQL connection, the
 * table's catalog, schema and name, the column mappings and import options used to convert rows,
 * and a row limit. SqlTableSource reads each part through the getters; nothing here checks the
 * values.
 */
package t3.utils.sampling.sql.request;

import java.util.List;

import t3.sqlnosql.connection.SqlConnection;
import t3.utils.export.model.FieldMapping;
import t3.utils.export.options.ImportOptions;

/**
 * What a masking preview reads: the first rows of a SQL table, converted with the unit's column
 * mappings and options.
 */
public final class MaskingSettings {

    private final SqlConnection connection;
    /**
     * Catalog and schema qualify the table when RowConverter.selectAll builds the select
     * statement.
     */
    private final String catalog;
    private final String schema;
    private final String table;
    private final List<FieldMapping> mappings;
    private final ImportOptions options;
    /**
     * SqlTableSource treats 0 or less as no limit.
     */
    private final int limit;

    /**
     * @param mappings the column mappings, or null for every column under its own name
     * @param limit    the number of rows read at most
     */
    public MaskingSettings(SqlConnection connection, String catalog, String schema, String table,
            List<FieldMapping> mappings, ImportOptions options, int limit) {
        this.connection = connection;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        // Stored as passed, so later changes made by the caller to the list show here.
        this.mappings = mappings;
        this.options = options;
        this.limit = limit;
    }

    public SqlConnection getConnection() {
        return connection;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getTable() {
        return table;
    }

    public List<FieldMapping> getMappings() {
        return mappings;
    }

    public ImportOptions getOptions() {
        return options;
    }

    public int getLimit() {
        return limit;
    }
}
