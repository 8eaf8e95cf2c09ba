/*
 * Selection listener that calls hidePreview on its CollectionImportTab for every selection,
 * without reading the event details.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The button of the collapsed preview bar expands the output preview pane.
 */
class PreviewBarButtonListener extends SelectionAdapter {
    /**
     * The tab that receives the call, set once in the constructor.
     */
    final CollectionImportTab owner;

    PreviewBarButtonListener(final CollectionImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        owner.hidePreview();
    }
}
