/*
 * Selection listener that calls showPreview on its CollectionImportTab for every selection,
 * without reading the event.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The button in the title bar of the output preview pane collapses it into the bar.
 */
class PreviewTitleButtonListener extends SelectionAdapter {
    /**
     * The tab that receives the call, set once in the constructor.
     */
    final CollectionImportTab owner;

    PreviewTitleButtonListener(final CollectionImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        owner.showPreview();
    }
}
