/*
 * Builds the top level of the table tree. Its children are one CatalogSchemasNode per catalog name
 * held by the metadata cache, and loading is inherited from LazyTableNode.
 */
package t3.utils.export.tables;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

class AllTablesNode extends LazyTableNode {
    AllTablesNode(ConnectionTree chooser) {
        super(chooser);
    }

    @Override
    public List loadChildren(TableMetadataCache source) {
        return (List)source.getCatalogNames().stream().map((s) -> {
            return new CatalogSchemasNode(this.chooser, (String) s);
        }).collect(Collectors.toList());
    }

    @Override
    public String getText() {
        // The root node is never labelled or drawn, so it returns no text or icon.
        return null;
    }

    @Override
    public Image getImage() {
        return null;
    }
}
