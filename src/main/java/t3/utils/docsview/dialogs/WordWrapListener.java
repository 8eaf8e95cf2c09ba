/*
 * Keeps the InsertJsonDialog editor's word wrap in step with a check box. Each selection event
 * reads the button's state, so this listener must be added to a Button.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Turns the editor's word wrap on or off with the dialog's check box.
 */
class WordWrapListener extends SelectionAdapter {
	final InsertJsonDialog dialog;

	WordWrapListener(InsertJsonDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.editor.setWordWrap(((Button) e.widget).getSelection());
	}
}
