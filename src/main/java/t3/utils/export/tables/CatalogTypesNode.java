/*
 * Tree node for one catalog whose children group its tables by type, one TableTypeNode per type
 * that TableMetadataCache.getTypes finds in the catalog. MySqlRootNode creates these, and each is
 * labelled with its catalog name and shows the database icon.
 */
package t3.utils.export.tables;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

/** Represents a Catalog containing table type nodes */
class CatalogTypesNode extends LazyTableNode {
    private final String catalogName;
    final ConnectionTree owner;

    public CatalogTypesNode(ConnectionTree owner, String catalogName) {
        super(owner);
        this.owner = owner;
        this.catalogName = catalogName;
    }

    @Override
    public String getText() {
        return catalogName;
    }

    @Override
    public List loadChildren(TableMetadataCache cache) {
        // Schema is null, so types and, later, tables are gathered across every schema of this
        // catalog.
        return (List) cache.getTypes(catalogName, null).stream()
            .map(typeName -> new TableTypeNode(owner, catalogName, null, (String) typeName))
            .collect(Collectors.toList());
    }

    @Override
    public Image getImage() {
        return (Image) ConnectionTree.databaseIcon.get();
    }
}
