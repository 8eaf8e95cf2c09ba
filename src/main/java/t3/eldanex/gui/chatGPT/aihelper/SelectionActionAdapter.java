/*
 * A selection listener that passes the dialog's source to its onApply consumer each time the
 * widget is selected.
 */
package t3.eldanex.gui.chatGPT.aihelper;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionActionAdapter extends SelectionAdapter {
	final SourceFieldsDialog dialog;

	SelectionActionAdapter(SourceFieldsDialog sfd) {
		this.dialog = sfd;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.onApply.accept(dialog.source);
	}
}
