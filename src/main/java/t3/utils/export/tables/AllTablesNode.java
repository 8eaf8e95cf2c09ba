package t3.utils.export.tables;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

/**
 * Root node whose children are one CatalogNode per database name that the source reports.
 */
class AllTablesNode extends LazyTableNode {
    AllTablesNode(TableChooser chooser) {
        super(chooser);
    }

    @Override
    public List loadChildren(TableSource source) {
        return (List)source.getDatabaseNames().stream().map((s) -> {
            return new CatalogNode(this.chooser, s);
        }).collect(Collectors.toList());
    }

    /**
     * The root has no label and no icon of its own, so both return null.
     */
    @Override
    public String getText() {
        return null;
    }

    @Override
    public Image getImage() {
        return null;
    }
}
