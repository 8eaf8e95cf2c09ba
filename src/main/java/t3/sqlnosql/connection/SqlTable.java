/*
 * Value object for one metadata table row, compared and hashed on catalog, schema, name and table
 * type. As a result, the same name listed as TABLE and as VIEW gives two different entries.
 * sortKey gives the name parts for ordering, and toString joins them with dots.
 */
package t3.sqlnosql.connection;

import java.util.Objects;
import java.util.stream.Stream;

/**
 * A table (or view) of a SQL connection: catalog, schema, name and JDBC table type.
 */
public class SqlTable {

    private final String catalog;
    private final String schema;
    private final String name;
    private final String type;

    public SqlTable(String catalog, String schema, String name, String type) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.type = type;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /** The non-null parts of the qualified name: catalog, schema, table name. */
    public String[] sortKey() {
        // Only nulls are dropped: (null, "dbo", "orders") gives ["dbo", "orders"] and toString
        // gives "dbo.orders", while an empty catalog stays in as an empty part.
        return Stream.of(catalog, schema, name).filter(Objects::nonNull).toArray(String[]::new);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SqlTable)) return false;
        SqlTable other = (SqlTable) o;
        return Objects.equals(catalog, other.catalog) && Objects.equals(schema, other.schema)
                && Objects.equals(name, other.name) && Objects.equals(type, other.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(catalog, schema, name, type);
    }

    @Override
    public String toString() {
        return String.join(".", sortKey());
    }
}
