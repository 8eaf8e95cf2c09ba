/*
 * Lists every kind of export source. Sources report their kind through getExportType, the
 * lower-cased name serves as the type id in file names, and the name saved under "type" decides
 * which reader restores a source.
 */
package t3.utils.export.source;

/**
 * The kinds of export source. The constant names are stored in saved tasks (the "type" entry of
 * {@link ExportSource#toMap()}) and read back with {@code valueOf}, so they must not change.
 * Connection-tree kinds are read by {@link ConnectionExportSource#deserialize}, the namespace kinds
 * (CURSOR, DOCUMENTS, ARRAY) by {@link NamespaceExportSource#deserializeSource}.
 */
public enum ExportSourceType {
    COLLECTION,
    FIND_QUERY,
    AGGREGATION_QUERY,
    SERVER,
    DATABASE,
    VIEWS_NODE,
    GRID_FS_NODE,
    COLLECTIONS_NODE,
    SYSTEM_COLLECTIONS_NODE,
    GRID_FS_BUCKET,
    CURSOR,
    DOCUMENTS,
    ARRAY
}
