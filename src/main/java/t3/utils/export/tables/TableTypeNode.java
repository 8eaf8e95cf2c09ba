/*
 * Tree node for one table type under a catalog or a schema, with one TableNode child per table of
 * that type. It carries its parent's catalog and schema: CatalogTypesNode leaves the schema null
 * and SchemaNode leaves the catalog null. Together with the type, these scope
 * TableMetadataCache.getTables.
 */
package t3.utils.export.tables;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

import t3.sqlnosql.connection.SqlTable;

/** Represents a table type (table, view, etc.) categorizing tables */
class TableTypeNode extends LazyTableNode {
    private final String catalogName;
    private final String schemaName;
    final String typeName;
    final ConnectionTree owner;

    public TableTypeNode(ConnectionTree owner, String catalogName, String schemaName, String typeName) {
        super(owner);
        this.owner = owner;
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.typeName = typeName;
    }

    @Override
    public String getText() {
        return typeName;
    }

    @Override
    public List loadChildren(TableMetadataCache cache) {
        // A null catalog or schema skips that filter, e.g. (null, "public", "VIEW") yields every
        // view in schema public across all catalogs.
        return (List) cache.getTables(catalogName, schemaName, typeName).stream()
            .map(info -> new TableNode(owner, (SqlTable) info))
            .collect(Collectors.toList());
    }

    @Override
    public Image getImage() {
        return (Image) ConnectionTree.folderIcon.get();
    }
}
