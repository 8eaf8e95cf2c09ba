/*
 * Mouse listener that reacts only to double clicks by calling hidePreview on its
 * CollectionImportTab; single clicks and other mouse events do nothing.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A double click on the title bar of the collapsed preview expands the output preview pane.
 */
class PreviewBarClickListener extends MouseAdapter {
    final CollectionImportTab owner;

    PreviewBarClickListener(final CollectionImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(final MouseEvent e) {
        owner.hidePreview();
    }
}
