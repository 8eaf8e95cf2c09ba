/*
 * Keeps the fields panel's Remove button enabled only while exactly one table row is selected.
 */
package t3.eldanex.gui.index2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveButtonToggleListener extends SelectionAdapter {

    final IndexFieldsPanel panel;

    final IndexDialogModel editor;

    RemoveButtonToggleListener(IndexFieldsPanel panel, IndexDialogModel model) {
        this.panel = panel;
        this.editor = model;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // In view-only mode refresh disposes the toolbar and with it this button, so setEnabled
        // must not be called then.
        if (!editor.isViewOnly()) {
            panel.removeButton.setEnabled(null != panel.getSelectedItem());
        }
    }
}
