/*
 * Handles the picker button of a PickerFieldEditor. It creates a history picker and a value dialog
 * for the editor's field type, seeds the dialog with the value parsed from the editor's text, and
 * writes the dialog's value back only on OK. When the factory returns no dialog, the click does
 * nothing.
 */
package t3.utils.docsview.editor.widget;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.common.history.HistoryPicker;
import t3.utils.docsview.editor.ValueDialog;
import t3.utils.docsview.editor.ValueDialogFactory;

class PickerButtonListener extends SelectionAdapter {
	final PickerFieldEditor editor;
	
	PickerButtonListener(PickerFieldEditor editor) {
		this.editor = editor;
	}	
	
    @Override
    public void widgetSelected(SelectionEvent s) {
        
        HistoryPicker picker = HistoryPicker.create();
        
        ValueDialog dialog = ValueDialogFactory.create(editor.fieldType,editor.getShell(),picker);
        
        if (null == dialog) return;
        
        dialog.setValue(editor.validate().getValue());
        
        if (Dialog.OK == dialog.open()) {
            editor.setValue(((ValueDialog)dialog).getValue());
        }
    }

}
