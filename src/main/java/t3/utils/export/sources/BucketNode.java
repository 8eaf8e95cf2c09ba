/*
 * Describes a whole connection as an export source. Labels and the display name come from the
 * connection's display name, with "Not Connected" when it is null. listEntries walks every
 * database and its catalogued collections, pairing each nested entry name with a collection data
 * source. toMap adds the SERVER type, and fromMap rebuilds from the connection id alone, ignoring
 * the map.
 */
package t3.utils.export.sources;

import t3.utils.export.source.ConnectionExportSource;
import t3.utils.export.source.ExportSession;
import t3.utils.export.source.ExportSourceType;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StyledString;

import app.mongo.query.Namespace;
import app.utils.Feature;
import app.utils.PathUtils;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionInfo;
import t3.utils.connman.catalog.CollectionCatalog;
import t3.utils.connman.catalog.CollectionInfo;
import t3.utils.connman.session.DatabaseConnection;
import t3.utils.transfer.data.source.CollectionDataSource;
import t3.utils.transfer.data.source.DataSource;

/**
 * A whole server (a connection node of the tree): every collection and view of every database,
 * one entry per collection, named "database/collection".
 */
public class BucketNode extends ConnectionExportSource {

    public BucketNode(UUID connectionId) {
        super(connectionId);
    }

    /**
     * getConnection may return null, and the description, labels and display name all go through
     * here, so an unresolved connection shows a fallback text instead of failing.
     */
    private String getConnectionNameOrDefault() {
        ConnectionInfo connection = getConnection();
        return connection == null ? "Not Connected" : connection.getDisplayName();
    }

    @Override
    public String getDescription() {
        return getConnectionNameOrDefault();
    }

    @Override
    public String getQualifiedLabel() {
        return getDescription();
    }

    @Override
    public StyledString getStyledLabel() {
        return new StyledString(getConnectionNameOrDefault());
    }

    @Override
    public String getSourceName() {
        return "Server";
    }

    @Override
    public String getDetailedDescription() {
        return "All databases of the specified connection";
    }

    @Override
    public Path resolveExportPath(String separator) {
        // The server is the root of the export: its path is a single element, and its parent path
        // is empty.
        return Paths.get(PathUtils.sanitize(shortenName(getConnectionName(), separator), separator));
    }

    @Override
    public Path resolveParentPath(String separator) {
        return Paths.get("");
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    /**
     * The raw List holds Pair<String, DataSource> items, and the session's DatabaseConnection is
     * released in finally even when listing a database throws.
     */
    @Override
    public List listEntries(ExportSession access) {
        DatabaseConnection connection = access.getDatabaseConnection();
        String separator = access.getSeparator();
        Connection2 connection2 = connection.getConnection();
        List<Pair<String, DataSource>> results = new ArrayList<>();
        try {
            for (String database : connection2.getDatabaseNames()) {
                for (CollectionInfo collection : CollectionCatalog.getInstance().listCollections(connection2, database)) {
                    // Database and collection names are each sanitized against the separator on
                    // their own, and only the collection part is shortened.
                    String name = Paths.get(PathUtils.sanitize(database, separator),
                            shortenName(PathUtils.sanitize(collection.name, separator), separator)).toString();
                    // The Namespace keeps the original, unsanitized names, so only the entry name
                    // is altered, and every entry shares the session's connection, collection
                    // options and export settings.
                    results.add(new Pair<>(name, new CollectionDataSource(connection, new Namespace(database, collection.name),
                            access.getCollectionOptions(), access.getExportSettings())));
                }
            }
        } finally {
            connection.release();
        }
        return results;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("type", ExportSourceType.SERVER.name());
        return map;
    }

    public static BucketNode fromMap(UUID connectionId, Map map) {
        return new BucketNode(connectionId);
    }

    @Override
    public String getConnectionDisplayName() {
        return getConnectionNameOrDefault();
    }

    /**
     * A server source covers no single database or collection, so both ids are null.
     */
    @Override
    public String getDatabaseId() {
        return null;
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
        return ExportSourceType.SERVER;
    }

    @Override
    public Feature getAppFeature() {
        return Feature.EXPORT_CONNECTION_TREE_ITEM;
    }
}
