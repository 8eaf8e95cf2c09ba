/*
 * Narrows a database export to the two collections of one GridFS bucket. Path, connection and
 * entries come from DatabaseExportSource, with listCollections overridden to filter. The bucket
 * name is reported as the collection name and id. It is saved under "bucketName" next to the
 * superclass's fields, so fromMap can rebuild the source.
 */
package t3.utils.export.source;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.Connection2;
import t3.utils.connman.catalog.CollectionCatalog;

/**
 * One GridFS bucket of a database: its "&lt;bucket&gt;.files" and "&lt;bucket&gt;.chunks"
 * collections.
 */
public class GridFsBucketExportSource extends DatabaseExportSource {

    private final String bucketName;

    public GridFsBucketExportSource(UUID connectionId, String databaseName, String bucketName) {
        super(connectionId, databaseName);
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }

    @Override
    public String getCollectionName() {
        return bucketName;
    }

    @Override
    public String getCollectionId() {
        return bucketName;
    }

    @Override
    public String getQualifiedLabel() {
        // Appends the bucket name to the superclass description with the same " > " separator the
        // styled label uses.
        return getDescription() + " > " + bucketName;
    }

    @Override
    public StyledString getStyledLabel() {
        // The bucket name is appended as plain text, without the decoration styling that
        // collection names get through getStyledCollectionName.
        return super.getStyledLabel().append(" > ").append(bucketName);
    }

    @Override
    public String getSourceName() {
        return "GridFS Bucket";
    }

    @Override
    public String getDetailedDescription() {
        return "The files and chunks of the specified GridFS bucket";
    }

    @Override
    protected List listCollections(Connection2 connection) {
        // Keeps only exact matches: bucket "fs" yields "fs.files" and "fs.chunks", but not
        // "fs.files.old" or "fs2.files". A collection that does not exist is simply absent from
        // the list.
        return CollectionCatalog.getInstance().listCollections(connection, getDatabaseName()).stream()
                .filter(collection -> collection.name.equals(bucketName + ".files") || collection.name.equals(bucketName + ".chunks"))
                .collect(Collectors.toList());
    }

    @Override
    public Map toMap() {
        // Takes the superclass map, then replaces "type" with GRID_FS_BUCKET so the saved form is
        // read back as a bucket, not a database.
        Map map = super.toMap();
        map.put("type", ExportSourceType.GRID_FS_BUCKET.name());
        map.put("bucketName", bucketName);
        return map;
    }

    public static GridFsBucketExportSource fromMap(UUID connectionId, Map<String, Object> map) {
        // Reads "databaseName" and "bucketName"; a missing key gives a null name rather than an
        // error.
        return new GridFsBucketExportSource(connectionId, (String) map.get("databaseName"), (String) map.get("bucketName"));
    }

    @Override
    public String getSubtitle() {
        return "GridFS Bucket";
    }

    @Override
    public ExportSourceType getExportType() {
        return ExportSourceType.GRID_FS_BUCKET;
    }

    @Override
    public boolean equals(Object o) {
        // Adds the bucket name to the superclass comparison; hashCode combines the same name with
        // the superclass hash.
        return super.equals(o) && Objects.equals(bucketName, ((GridFsBucketExportSource) o).bucketName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), bucketName);
    }
}
