/*
 * Tree node for one catalog whose children are one DatabaseNode per schema that
 * TableMetadataCache.getSchemasForCatalog reports for it. The catalog name is the label, and the
 * shared owner is handed to every child.
 */
package t3.utils.export.tables;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

/** Represents a Catalog containing schemas */
class CatalogSchemasNode extends LazyTableNode {
    private final String catalogName;
    final ConnectionTree owner;

    public CatalogSchemasNode(ConnectionTree owner, String catalogName) {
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
        // Each child receives both this catalog name and its own schema name.
        return (List) cache.getSchemasForCatalog(catalogName).stream()
            .map(schemaName -> new DatabaseNode(owner, catalogName, (String) schemaName))
            .collect(Collectors.toList());
    }

    @Override
    public Image getImage() {
        return (Image) ConnectionTree.databaseIcon.get();
    }
}
