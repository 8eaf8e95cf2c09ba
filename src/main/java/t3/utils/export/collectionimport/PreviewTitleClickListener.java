/*
 * Mouse listener that calls showPreview on its CollectionImportTab on a double click only;
 * MouseAdapter leaves the other mouse events as no-ops.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A double click on the title bar of the output preview pane collapses it into the bar.
 */
class PreviewTitleClickListener extends MouseAdapter {
    final CollectionImportTab owner;

    PreviewTitleClickListener(final CollectionImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(final MouseEvent e) {
        owner.showPreview();
    }
}
