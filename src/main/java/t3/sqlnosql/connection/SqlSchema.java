/*
 * Holds a schema name and the catalog it belongs to, as read from JDBC metadata; toString shows
 * only the schema name.
 */
package t3.sqlnosql.connection;

/**
 * A schema of a SQL connection, as listed by the JDBC metadata.
 */
public class SqlSchema {

    private final String name;

    private final String catalog;

    public SqlSchema(String name, String catalog) {
        this.name = name;
        this.catalog = catalog;
    }

    public String getName() {
        return name;
    }

    public String getCatalog() {
        return catalog;
    }

    @Override
    public String toString() {
        return name;
    }
}
