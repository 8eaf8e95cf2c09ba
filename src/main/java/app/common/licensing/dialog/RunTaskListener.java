package app.common.licensing.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the address of the link the user clicked in the "Ultimate licence required" dialog, with
 * the dialog's tracking parameters.
 */
class RunTaskListener extends SelectionAdapter {

	final UltimateLicenseDialog dialog;

	RunTaskListener(UltimateLicenseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		if (event.text != null && !event.text.isEmpty()) {
			dialog.openUrl(event.text);
		}
	}
}
