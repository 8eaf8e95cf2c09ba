/*
 * Maps the insertion-mode combo text back to a DocumentClashMode by comparing it with each mode's
 * long description. If no mode matches, the owner keeps its previous mode, but the tab is still
 * marked unsaved.
 */
package t3.utils.export.collectionimport;

import java.util.Arrays;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.DocumentClashMode;

class FormatComboListener extends SelectionAdapter {
    final CollectionImportTab owner;

    FormatComboListener(final CollectionImportTab frame) {
        this.owner = frame;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        String selectedFormat = owner.insertionModeCombo.getText();
        DocumentClashMode newClashMode = Arrays.stream(DocumentClashMode.values())
                .filter(m -> m.toLongDescription().equals(selectedFormat))
                .findFirst()
                .orElse(null);
        if (newClashMode != null) {
            owner.insertionMode = newClashMode;
        }
        owner.markUnsaved();
    }
}
