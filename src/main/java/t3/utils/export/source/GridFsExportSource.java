/*
 * Database export source narrowed to GridFS buckets. It reuses the export flow of
 * DatabaseExportSource and overrides only the collection-listing hook, the labels and the
 * serialized type. Its labels append " > GridFS Buckets" and use the connection's toString rather
 * than its display name. The GRID_FS_NODE "type" entry directs ConnectionExportSource.deserialize
 * to fromMap2.
 */
package t3.utils.export.source;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionInfo;
import t3.utils.connman.catalog.CollectionCatalog;
import t3.utils.connman.catalog.CollectionType;

public class GridFsExportSource extends DatabaseExportSource {
    public GridFsExportSource(UUID connectionId, String db) {
        super(connectionId, db);
    }

    private String getConnectionNameOrDefault() {
        String connectionName = "Not Connected";
        ConnectionInfo connection = getConnection();
        if (connection != null) {
            connectionName = connection.toString();
        }
        return connectionName;
    }

    @Override
    public String getDescription() {
        return getConnectionNameOrDefault() + " > " + getDatabaseName();
    }

    @Override
    public String getQualifiedLabel() {
        return getDescription() + " > GridFS Buckets";
    }

    @Override
    public StyledString getStyledLabel() {
        return new StyledString(getConnectionNameOrDefault()).append(" > ").append(this.getStyledDatabaseName()).append(" > GridFS Buckets");
    }

    @Override
    public String getSourceName() {
        return "GridFS Buckets";
    }

    @Override
    public String getDetailedDescription() {
        return "All GridFS buckets from the specified database";
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    @Override
    protected List listCollections(Connection2 connection) {
        // A name is kept when getGridFsBucketName returns a value for it or when it ends in
        // ".chunks", such as "fs.chunks". The filtered list replaces the full one in the inherited
        // listEntries, so only these become export entries.
        return (List) CollectionCatalog.getInstance().listCollections(connection, this.getDatabaseName()).stream().filter((collectionInfo) -> {
            // Keeps only non-view, non-system collections of a GridFS bucket (its .files and .chunks),
            // so plain collections and views are left out.
            return collectionInfo.type != CollectionType.VIEW && !Connection2.isSystemCollection(this.getDatabaseName(), collectionInfo.name)
                    && (Connection2.getGridFsBucketName(collectionInfo.name) != null || collectionInfo.name.endsWith(".chunks"));
        }).collect(Collectors.toList());
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        // Overwrites the DATABASE type that super.toMap put in, while keeping its connectionId and
        // databaseName entries.
        map.put("type", ExportSourceType.GRID_FS_NODE.name());
        return map;
    }

    public static GridFsExportSource fromMap2(UUID connectionId, Map map) {
        // Reads the same "databaseName" key as DatabaseExportSource.fromMap.
        return new GridFsExportSource(connectionId, (String) map.get("databaseName"));
    }

    @Override
    public String getSubtitle() {
        return "GridFS Buckets";
    }

    @Override
    public ExportSourceType getExportType() {
        return ExportSourceType.GRID_FS_NODE;
    }
}
