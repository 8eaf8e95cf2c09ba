/*
 * Reacts to the data-masking control: it opens the owner's masking editor only when a source
 * connection is set and the source collection is non-empty, and otherwise shows an error dialog.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.dialogs.MessageBoxes;

class DataMaskingListener extends SelectionAdapter {
    final CollectionImportTab owner;

    DataMaskingListener(final CollectionImportTab chIT) {
        this.owner = chIT;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        if (owner.sourceConnection != null && !owner.sourceCollection.equals("")) {
            owner.openMaskingEditor();
        } else {
            MessageBoxes.showError(owner.getShell(), "Collection Import - Data Masking", "Please select a source collection first");
        }
    }
}
