/*
 * Classifies a JDBC URL into a database family by a case-insensitive prefix test, with is-methods
 * for checking the result.
 */
package t3.sqlnosql;

/**
 * The kind of relational database behind a SQL connection, read from its JDBC address.
 */
public enum SqlFormat {
    MYSQL, POSTGRES, ORACLE, MSSQL, DB2, SYBASE, OTHER;

    /** The format for a JDBC address such as {@code jdbc:mysql://host/db}. */
    public static SqlFormat fromUrl(String url) {
        String u = url == null ? "" : url.toLowerCase();
        // MariaDB URLs count as MYSQL, and the jTDS forms go to MSSQL or SYBASE by their
        // subprotocol.
        if (u.startsWith("jdbc:mysql:") || u.startsWith("jdbc:mariadb:")) return MYSQL;
        if (u.startsWith("jdbc:postgresql:")) return POSTGRES;
        if (u.startsWith("jdbc:oracle:")) return ORACLE;
        if (u.startsWith("jdbc:sqlserver:") || u.startsWith("jdbc:jtds:sqlserver:")) return MSSQL;
        if (u.startsWith("jdbc:db2:")) return DB2;
        if (u.startsWith("jdbc:sybase:") || u.startsWith("jdbc:jtds:sybase:")) return SYBASE;
        // Anything else, including an empty or null URL or "jdbc:sqlite:...", is OTHER.
        return OTHER;
    }

    public boolean isMySQL() {
        return this == MYSQL;
    }

    public boolean isPostgres() {
        return this == POSTGRES;
    }

    public boolean isOracle() {
        return this == ORACLE;
    }

    public boolean isMSSQL() {
        return this == MSSQL;
    }

    public boolean isDB2() {
        return this == DB2;
    }

    public boolean isSybase() {
        return this == SYBASE;
    }
}
