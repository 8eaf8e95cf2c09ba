/*
 * Selection listener for a link: when the event carries link text, it hands that text to the
 * desktop's default program through SWT's Program.launch.
 */
package app.common.licensing.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/**
 * Opens the privacy policy (the href of the clicked link) of the legacy licence import dialog in
 * the browser.
 */
class EditTaskListener extends SelectionAdapter {

	final ImportLicenseDialog dialog;

	EditTaskListener(ImportLicenseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// Missing or empty link text launches nothing, so a link without an href is ignored.
		if (event.text != null && !event.text.isEmpty()) {
			Program.launch(event.text);
		}
	}
}
