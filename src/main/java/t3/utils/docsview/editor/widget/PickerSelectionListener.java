/*
 * Handles the '...' button of a DialogFieldEditor for the field type given at construction. It
 * opens the value dialog that ValueDialogFactory builds for that type with a new history picker
 * and seeds it with the editor's stored value. On OK it stores the dialog's value through
 * setValue, which refreshes the text and notifies the modify listeners. A null dialog leaves the
 * click without effect.
 */
package t3.utils.docsview.editor.widget;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.common.history.HistoryPicker;
import t3.utils.docsview.editor.ValueDialog;
import t3.utils.docsview.editor.ValueDialogFactory;
import dbdoc.utils.document.FieldType;

class PickerSelectionListener extends SelectionAdapter {
	final FieldType fieldType;
	final DialogFieldEditor editor;
	
	PickerSelectionListener(DialogFieldEditor editor,FieldType fieldType) {
		this.editor = editor;
		this.fieldType = fieldType;
	}	
	
    @Override
    public void widgetSelected(SelectionEvent s) {
        
        HistoryPicker picker = HistoryPicker.create();
        
        ValueDialog dialog = ValueDialogFactory.create(fieldType,editor.getShell(),picker);
        
        if (null == dialog) return;
        
        dialog.setValue(editor.validate().getValue());
        
        if (Dialog.OK == dialog.open()) {
            editor.setValue(((ValueDialog)dialog).getValue());
            
        }
    }

}
