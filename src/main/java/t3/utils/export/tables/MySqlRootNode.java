/*
 * Top node for MySQL connections with no label and no icon. It has one CatalogTypesNode child per
 * catalog name that the metadata cache returns, in the cache's order.
 */
package t3.utils.export.tables;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

/** Represents Catalogs */
class MySqlRootNode extends LazyTableNode {
    final ConnectionTree owner;

    MySqlRootNode(ConnectionTree owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    public List loadChildren(TableMetadataCache cache) {
        // When the names come from prefetched tables they are distinct but unsorted.
        return (List) cache.getCatalogNames().stream()
            .map(catalogName -> new CatalogTypesNode(owner, (String) catalogName))
            .collect(Collectors.toList());
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public Image getImage() {
        return null;
    }
}
