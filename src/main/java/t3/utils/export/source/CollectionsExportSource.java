/*
 * A database-level export source that lists only the plain collections of a database. It drops
 * views, system namespaces and GridFS-related collections before export. It saves as
 * COLLECTIONS_NODE with the database name, and fromMap takes the connection id from its caller.
 */
package t3.utils.export.source;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.Connection2;
import t3.utils.connman.catalog.CollectionCatalog;
import t3.utils.connman.catalog.CollectionType;

/**
 * The "Collections" folder of a database: its plain collections, without views, system
 * collections and GridFS buckets.
 */
public class CollectionsExportSource extends DatabaseExportSource {

    public CollectionsExportSource(UUID connectionId, String databaseName) {
        super(connectionId, databaseName);
    }

    @Override
    public String getQualifiedLabel() {
        // Appends " > Collections" to the description from the database source.
        return getDescription() + " > Collections";
    }

    @Override
    public StyledString getStyledLabel() {
        return super.getStyledLabel().append(" > Collections");
    }

    @Override
    public String getSourceName() {
        return "Collections";
    }

    @Override
    public String getDetailedDescription() {
        return "All collections from the specified database";
    }

    @Override
    protected List listCollections(Connection2 connection) {
        // Keeps a collection only when it is not a view, is not a system namespace, has no GridFS
        // bucket name, and does not end in ".chunks". So a collection named like x.chunks is
        // dropped even when no bucket is found for it.
        return CollectionCatalog.getInstance().listCollections(connection, getDatabaseName()).stream()
                .filter(collection -> collection.type != CollectionType.VIEW
                        && !Connection2.isSystemNamespace(getDatabaseName(), collection.name)
                        && Connection2.getGridFsBucketName(collection.name) == null
                        && !collection.name.endsWith(".chunks"))
                .collect(Collectors.toList());
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("type", ExportSourceType.COLLECTIONS_NODE.name());
        return map;
    }

    /**
     * The connection id comes from the caller, not from the map; only "databaseName" is read here.
     */
    public static CollectionsExportSource fromMap(UUID connectionId, Map<String, Object> map) {
        return new CollectionsExportSource(connectionId, (String) map.get("databaseName"));
    }

    @Override
    public String getSubtitle() {
        return "Collections";
    }

    @Override
    public ExportSourceType getExportType() {
        return ExportSourceType.COLLECTIONS_NODE;
    }
}
