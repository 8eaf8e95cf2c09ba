/*
 * Tree node for one schema whose children are one TableTypeNode per table type found in it,
 * labelled with the schema name and shown with the database icon. SchemasRootNode creates these.
 */
package t3.utils.export.tables;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

/** Represents a Schema containing TableTypeNode categories */
class SchemaNode extends LazyTableNode {
    private final String schemaName;
    final ConnectionTree owner;

    public SchemaNode(ConnectionTree owner, String schemaName) {
        super(owner);
        this.owner = owner;
        this.schemaName = schemaName;
    }

    @Override
    public String getText() {
        return schemaName;
    }

    @Override
    public List loadChildren(TableMetadataCache cache) {
        // A null catalog means no catalog filter, so types from every catalog that has this schema
        // are merged.
        return (List) cache.getTypes(null, schemaName).stream()
            .map(typeName -> new TableTypeNode(owner, null, schemaName, (String) typeName))
            .collect(Collectors.toList());
    }

    @Override
    public Image getImage() {
        return (Image) ConnectionTree.databaseIcon.get();
    }
}
