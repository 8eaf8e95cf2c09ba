/*
 * Holds one catalog name read from JDBC metadata, and toString gives the bare name for display.
 */
package t3.sqlnosql.connection;

/**
 * A catalog of a SQL connection, as listed by the JDBC metadata.
 */
public class Catalog {

    private final String name;

    public Catalog(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
