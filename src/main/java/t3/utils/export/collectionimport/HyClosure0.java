/*
 * Mouse listener for a CollectionImportTab: a double click calls the tab's hidePreview, and no
 * other mouse event does anything.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A double click on the label of the collapsed preview expands the output preview pane.
 */
class HyClosure0 extends MouseAdapter {
    final CollectionImportTab owner;

    HyClosure0(final CollectionImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(final MouseEvent e) {
        owner.hidePreview();
    }
}
