/*
 * On a selection, removes the panel's selected field, disables its remove button and tells model
 * listeners that the index info changed. It then rebuilds the field combo and restores the field
 * name that was typed before the rebuild.
 */
package t3.eldanex.gui.index2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetSelectionListener extends SelectionAdapter {
    final IndexFieldsPanel panel;
    final IndexDialogModel dialogModel;

    ResetSelectionListener(IndexFieldsPanel panel0, IndexDialogModel dialogModel0) {
        super();
        this.panel = panel0;
        this.dialogModel = dialogModel0;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // remove selected field from spec list
        this.panel.removeSelectedField();
        this.panel.removeButton.setEnabled(false);
        this.dialogModel.notifyIndexInfoChanged();
        // keep the entered field name across the field combo refresh
        String text = this.panel.fieldCombo.getText();
        this.panel.updateFieldCombo();
        this.panel.fieldCombo.setText(text);
    }
}
