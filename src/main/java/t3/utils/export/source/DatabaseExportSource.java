/*
 * Non-leaf export source for a whole database. It adds a database name to the connection id and
 * labels itself as "connection > database". On export it lists the database's collections through
 * CollectionCatalog and returns one named CollectionDataSource per collection. listCollections is
 * the protected hook that subclasses such as GridFsExportSource narrow to choose which collections
 * are exported, while listEntries keeps the naming and the connection handling. toMap and fromMap
 * round-trip the name under "databaseName", and equality adds that name to the inherited
 * connection-id check.
 */
package t3.utils.export.source;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StyledString;

import app.mongo.query.Namespace;

import app.utils.Feature;
import app.utils.PathUtils;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionException;
import app.utils.connman.ConnectionInfo;
import t3.utils.connman.catalog.CollectionCatalog;
import t3.utils.connman.catalog.CollectionInfo;
import t3.utils.connman.session.DatabaseConnection;
import t3.utils.transfer.data.source.CollectionDataSource;
import t3.utils.transfer.data.source.DataSource;

public class DatabaseExportSource extends ConnectionExportSource {
    // Field name is referenced by XStream aliases in ConnectionExportSource
    private String gg;

    public DatabaseExportSource(UUID connectionId, String db) {
        super(connectionId);
        this.gg = db;
    }

    @Override
    public String getDatabaseName() {
        return this.gg;
    }

    private String getConnectionNameOrDefault() {
        // This text is shown when the connection id no longer resolves in the registry.
        String connectionName = "Not Connected";
        ConnectionInfo connection = getConnection();
        if (connection != null) {
            connectionName = connection.getDisplayName();
        }
        return connectionName;
    }

    @Override
    public String getDescription() {
        return getConnectionNameOrDefault() + " > " + getDatabaseName();
    }

    @Override
    public String getQualifiedLabel() {
        return getDescription();
    }

    @Override
    public StyledString getStyledLabel() {
        return new StyledString(getConnectionNameOrDefault()).append(" > ").append(this.getStyledDatabaseName());
    }

    @Override
    public String getSourceName() {
        return "Database";
    }

    @Override
    public String getDetailedDescription() {
        return "All collections, views, GridFS buckets and System collections from the specified database";
    }

    @Override
    public Path resolveExportPath(String separator) {
        // Builds two segments, connection then database, for example conn/sales. The connection
        // name is shortened and then sanitized, the database name only sanitized, and an unknown
        // connection appears as "unspecified".
        return Paths.get(PathUtils.sanitize(this.shortenName(this.getConnectionName(), separator), separator), PathUtils.sanitize(this.gg, separator));
    }


    @Override
    public Path resolveParentPath(String separator) {
        // The parent is the connection folder alone, shortened the same way as the first segment
        // of resolveExportPath.
        return Paths.get(PathUtils.sanitize(this.shortenName(this.getConnectionName(), separator), separator));
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    @Override
    public List listEntries(ExportSession access) throws ConnectionException {
        // The session supplies the connection, the separator and the options copied into each
        // CollectionDataSource; all the data sources share this one DatabaseConnection.
        DatabaseConnection connection = access.getDatabaseConnection();
        String separator = access.getSeparator();
        List<Pair<String, DataSource>> results = new ArrayList();
        try {
            // This calls the overridable hook, so a subclass filter decides which collections
            // become entries. If listing throws, the finally block still releases the connection
            // and the exception propagates.
            List<CollectionInfo> collectionInfos = this.listCollections(connection.getConnection());

            for (CollectionInfo nextCollection : collectionInfos) {
                Namespace namespaceKey = new Namespace(this.getDatabaseName(), nextCollection.name);
                // The entry name is the collection name sanitized first and then shortened, the
                // reverse of the order used in resolveExportPath, and is passed through Paths.get
                // as a relative path.
                Pair<String, DataSource> pair = new Pair(Paths.get(this.shortenName(PathUtils.sanitize(nextCollection.name, separator), separator)).toString(), new CollectionDataSource(connection, namespaceKey, access.getCollectionOptions(), access.getExportSettings()));
                results.add(pair);
            }
        } finally {
            // The connection is released whether or not listing succeeds.
            connection.release();
        }
        return results;
    }

    protected List listCollections(Connection2 connection) {
        return CollectionCatalog.getInstance().listCollections(connection, this.getDatabaseName());
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("type", ExportSourceType.DATABASE.name());
        // This key is read back both by fromMap here and by GridFsExportSource.fromMap2.
        map.put("databaseName", this.gg);
        return map;
    }

    public static DatabaseExportSource fromMap(UUID connectionId, Map<String, Object> map) {
        return new DatabaseExportSource(connectionId, (String) map.get("databaseName"));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // super.equals checks the class and the connection id, so two sources match only when
        // class, id and database name are all equal.
        if (!super.equals(o)) return false;
        DatabaseExportSource that = (DatabaseExportSource) o;
        return Objects.equals(gg, that.gg);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), gg);
    }

    @Override
    public String getConnectionDisplayName() {
        // Uses the same "Not Connected" fallback as the labels, while the NamespaceExportSource
        // version returns null instead.
        return getConnection() == null ? "Not Connected" : getConnection().getDisplayName();
    }

    @Override
    public String getDatabaseId() {
        return gg;
    }

    @Override
    public String getCollectionId() {
        return null;
    }

    @Override
    public String getConnectionDetails() {
        return connectionDetailsOf(getConnection());
    }

    @Override
    public String getConnectionMetadata() {
        return connectionMetadataOf(getConnection());
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public ExportSourceType getExportType() {
        return ExportSourceType.DATABASE;
    }

    @Override
    public Feature getAppFeature() {
        return Feature.EXPORT_CONNECTION_TREE_ITEM;
    }
}
