/*
 * Base class for export sources that are identified by a connection id alone. It stores that UUID
 * and looks the live connection up in ConnectionRegistry on every call rather than keeping it.
 * toMap writes the id under "connectionId". The static deserialize method reads that key back,
 * parses it and passes it, by ExportSourceType, to the matching subclass factory, so any subclass
 * toMap must keep the entry that super.toMap adds. Equality and hashing use only the id, and
 * registerConverters sets XStream field and type aliases so that stored XML maps onto these
 * classes.
 */
package t3.utils.export.source;

import t3.utils.export.sources.BucketNode;
import com.thoughtworks.xstream.XStream;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;

public abstract class ConnectionExportSource implements ExportSource {
    // Field name is referenced by XStream aliases in registerConverters
    private UUID la;

    public ConnectionExportSource(UUID connectionId) {
        this.la = connectionId;
    }

    @Override
    public UUID getConnectionId() {
        return this.la;
    }

    public ConnectionInfo getConnection() {
        // The lookup runs fresh on each call, so a connection removed from the registry makes this
        // return null, and getConnectionName and isLocked fall back in that case.
        return ConnectionRegistry.getInstance().findConnection(this.la);
    }

    public String getConnectionName() {
        ConnectionInfo connectionInfo = getConnection();
        // An unknown connection gives the name "unspecified", which then appears in export paths
        // built from it.
        return connectionInfo == null ? "unspecified" : connectionInfo.getName();
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("connectionId", la.toString());
        return map;
    }

    public static ConnectionExportSource deserialize(ExportSourceType type, Map map) {
        // The id is parsed before the type switch, so a missing or malformed "connectionId" entry
        // fails here for every type, before any factory runs.
        UUID connectionId = UUID.fromString((String) map.get("connectionId"));
        switch (type) {
            case COLLECTION:
                return ExportContext.fromMap(connectionId, map);
            case FIND_QUERY:
                return FindQueryNode.fromMap(connectionId, map);
            case AGGREGATION_QUERY:
                return AggregationQueryNode.fromMap(connectionId, map);
            case SERVER:
                return BucketNode.fromMap(connectionId, map);
            case DATABASE:
                return DatabaseExportSource.fromMap(connectionId, map);
            case VIEWS_NODE:
                return ViewsNode.fromMap(connectionId, map);
            case GRID_FS_NODE:
                return GridFsExportSource.fromMap2(connectionId, map);
            case COLLECTIONS_NODE:
                return CollectionsExportSource.fromMap(connectionId, map);
            case SYSTEM_COLLECTIONS_NODE:
                return SystemCollectionsNode.fromMap(connectionId, map);
            case GRID_FS_BUCKET:
                return GridFsBucketExportSource.fromMap(connectionId, map);
            default:
                // Any type without a case here ends in IllegalStateException; CURSOR, for example,
                // is handled by NamespaceExportSource.deserializeSource instead.
                throw new IllegalStateException();
        }
    }


    @Override
    public String getDatabaseName() {
        return null;
    }

    @Override
    public String getCollectionName() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass is compared, a subclass never equals its parent, even with the same id;
        // DatabaseExportSource relies on this by calling super.equals first.
        if (o == null || getClass() != o.getClass()) return false;
        ConnectionExportSource that = (ConnectionExportSource) o;
        return Objects.equals(la, that.la);
    }

    @Override
    public int hashCode() {
        return Objects.hash(la);
    }

    @Override
    public String toString() {
        return "SerializableExportSource{" +
                "connectionId=" + la +
                '}';
    }

    @Override
    public boolean isQueryable() {
        return false;
    }

    @Override
    public boolean isIndexed() {
        return false;
    }

    @Override
    public boolean isLocked() {
        ConnectionInfo connectionInfo = getConnection();
        if (connectionInfo == null) {
            return false;
        }
        // A source is locked only when the READ_ONLY_LOCK feature is enabled and the connection is
        // marked read-only; an unregistered connection is never locked.
        return FeatureFlags2.hasFeature(Feature.READ_ONLY_LOCK) && connectionInfo.isReadOnly();
    }

    public static void registerConverters(XStream xstream) {
        try {
            // getDeclaredField makes a renamed field throw NoSuchFieldException. Every alias sits
            // in one try block, so that exception is logged and all aliases after the failing line
            // are skipped.
            xstream.aliasField("we", ConnectionExportSource.class, ConnectionExportSource.class.getDeclaredField("la").getName());
            xstream.aliasField("wh", ConnectionExportSource.class, ConnectionExportSource.class.getDeclaredField("la").getName());
            xstream.aliasField("dR", DatabaseExportSource.class, DatabaseExportSource.class.getDeclaredField("gg").getName());
            xstream.aliasType("t3.utils.export.c.n", ConnectionExportSource.class);
            xstream.aliasType("t3.utils.export.c.h", DatabaseExportSource.class);
            xstream.aliasType("t3.utils.export.c.v", BucketNode.class);
        } catch (NoSuchFieldException e) {
            Logger.error(e, "Field not found");
        }
    }
}
