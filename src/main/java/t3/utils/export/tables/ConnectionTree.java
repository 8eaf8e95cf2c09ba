package t3.utils.export.tables;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import t3.sqlnosql.SqlFormat;
import t3.sqlnosql.connection.SqlConnection;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

/**
 * SQL table navigation tree logic. Contains the "root" concept of the tree.
 *
 * Root is a generic name for what is shown in the first level of the tree. The kind of root node
 * depends on the SQL format of the connection: MySQL shows catalogs, Postgres, Oracle and DB2 show
 * schemas, MSSQL and Sybase use their own root node.
 *
 * See SqlTreeNode what the children can be.
 */
public class ConnectionTree {
    /**
     * Each supplier asks IconFactory for the image on every get(), and all nodes share these
     * static suppliers.
     */
    final static Supplier databaseIcon = () -> IconFactory.getImage(IconName.Database);
    final static Supplier layeredIcon = () -> IconFactory.getImage(IconName.Layered);
    final static Supplier folderIcon = () -> IconFactory.getImage(IconName.OpenConnectionsTreeFolder);
    final static Supplier tableIcon = () -> IconFactory.getImage(IconName.Table);
    private final SqlConnection connection;
    final TableMetadataCache metadataCache;
    /**
     * Stays null until setSearchTerms is called.
     */
    List searchTerms;
    TableTypeFilter typeFilter = TableTypeFilter.ALL;

    public ConnectionTree(SqlConnection connection) {
        this.connection = connection;
        // Each tree owns one metadata cache for its connection; the cache makes its single
        // prefetch attempt on the first query.
        this.metadataCache = new TableMetadataCache(connection);
    }

    /** Sets search terms to filter the tree */
    public void setSearchTerms(List terms) {
        this.searchTerms = terms;
    }

    /** Sets table type to filter the tree (tables, views, or system tables) */
    public void setTypeFilter(TableTypeFilter filter) {
        this.typeFilter = filter;
    }

    /** Returns future that completes with whether the metadata cache could load all tables */
    public CompletableFuture<Boolean> getLoadFuture() {
        return metadataCache.getLoadFuture();
    }

    /** Creates the root node matching the SQL format of the connection */
    public SqlTreeNode createRootNode() {
        // The format alone picks the first level. MySQL gets catalogs, Postgres, Oracle and DB2
        // get schemas, and MSSQL and Sybase get AllTablesNode.
        SqlFormat format = connection.getConnectionInfo().getSqlFormat();

        if (format.isMySQL()) {
            return new MySqlRootNode(this);
        } else if (format.isPostgres()) {
            return new SchemasRootNode(this);
        } else if (format.isOracle()) {
            return new SchemasRootNode(this);
        } else if (format.isMSSQL()) {
            return new AllTablesNode(this);
        } else if (format.isDB2()) {
            return new SchemasRootNode(this);
        } else if (format.isSybase()) {
            return new AllTablesNode(this);
        } else {
            // Any other format has no tree layout and fails here.
            throw new UnsupportedOperationException();
        }
    }
}
