/*
 * Describes one SQL table, named by catalog, schema and table, with its columns. Columns are
 * appended through addColumn in the order they are given and are exposed only as a read-only view.
 */
package t3.sqlnosql.schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The columns of one SQL table, in table order.
 */
public class TableSchema {

    /**
     * One column: its name, the database's type name, the {@link java.sql.Types JDBC type} and
     * whether it accepts NULL.
     */
    public static final class Column {

        private final String name;
        private final String typeName;
        /**
         * A type code from java.sql.Types, kept alongside the database's own type name.
         */
        private final int jdbcType;
        private final boolean nullable;

        public Column(String name, String typeName, int jdbcType, boolean nullable) {
            this.name = name;
            this.typeName = typeName;
            this.jdbcType = jdbcType;
            this.nullable = nullable;
        }

        public String getName() {
            return name;
        }

        public String getTypeName() {
            return typeName;
        }

        public int getJdbcType() {
            return jdbcType;
        }

        public boolean isNullable() {
            return nullable;
        }
    }

    private final String catalog;
    private final String schema;
    private final String table;
    /**
     * The list keeps the order of addColumn calls and does not check for duplicate names.
     */
    private final List<Column> columns = new ArrayList<>();

    public TableSchema(String catalog, String schema, String table) {
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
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

    public void addColumn(Column column) {
        columns.add(column);
    }

    public List<Column> getColumns() {
        // This is a view, not a copy, so it shows columns added later but refuses changes made
        // through it.
        return Collections.unmodifiableList(columns);
    }
}
