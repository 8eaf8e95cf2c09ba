/*
 * Copies the checkbox state into the dialog's working index, then lets updateOkButton settle the
 * OK button.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/*
 * "Create in background" of the index dialog.
 */
class BackgroundOptionListener extends SelectionAdapter {
	final CreateIndexDialog dialog;

	BackgroundOptionListener(CreateIndexDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.workingIndex.setBackground(dialog.backgroundButton.getSelection());
		// While the dialog is still filling its fields, the OK state is left to updateOkButton
		// alone; afterwards an actual change can also enable it.
		if (!dialog.initializing) {
			dialog.okButton.setEnabled(dialog.okButton.getEnabled() || dialog.hasChanges());
		}
		dialog.updateOkButton();
	}
}
