/*
 * Hides the owner tab's preview whenever the attached control receives a mouse double-click.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickListener extends MouseAdapter {
    final CollectionImportTab owner;

    DoubleClickListener(final CollectionImportTab frame) {
        this.owner = frame;
    }

    @Override
    public void mouseDoubleClick(final MouseEvent e) {
        owner.hidePreview();
    }
}
