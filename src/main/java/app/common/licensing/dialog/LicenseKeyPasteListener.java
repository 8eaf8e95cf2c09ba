/*
 * Button listener that puts the current clipboard text into the dialog's licence key field. It
 * then lays out the container again, so a longer key gets its room.
 */
package app.common.licensing.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import app.utils.export.ClipboardHelper;
import t3.utils.swt.SwtUtils;

/**
 * Replaces the licence key of the import dialog with the clipboard text. The key field is read
 * from the dialog when the button is pressed, because it is created after this listener.
 */
class LicenseKeyPasteListener extends SelectionAdapter {

	final ImportLicenseDialog dialog;
	final Composite container;

	LicenseKeyPasteListener(ImportLicenseDialog dialog, Composite container) {
		this.dialog = dialog;
		this.container = container;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		String text = ClipboardHelper.getInstance().getText();
		// A null clipboard text leaves the field as it is. The disposed check covers a press that
		// arrives after the field is gone.
		if (text != null && !SwtUtils.isDisposed(dialog.licenseKeyField)) {
			dialog.licenseKeyField.setText(text);
			container.layout(true, true);
		}
	}
}
