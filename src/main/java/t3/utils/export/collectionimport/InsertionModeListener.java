/*
 * Maps the selected combo index to a DocumentClashMode by enum declaration order, stores it in the
 * tab's insertionMode field and marks the tab unsaved.
 */
package t3.utils.export.collectionimport;

import java.util.EnumSet;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.DocumentClashMode;

/**
 * Takes the insertion mode chosen in the combo (one entry per mode, in enum order) into the tab
 * and marks the tab as changed.
 */
class InsertionModeListener extends SelectionAdapter {
    final CollectionImportTab owner;

    InsertionModeListener(final CollectionImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        final int index = owner.insertionModeCombo.getSelectionIndex();
        // SWT reports -1 when the combo has no selection, and the mode and unsaved state are then
        // left alone.
        if (index < 0) {
            return;
        }
        // EnumSet iterates in ordinal order, so index 0 is the first declared mode; an index past
        // the last mode throws ArrayIndexOutOfBoundsException.
        owner.insertionMode = EnumSet.allOf(DocumentClashMode.class).toArray(new DocumentClashMode[0])[index];
        owner.markUnsaved();
    }
}
