/*
 * Closes the unsaved-changes dialog with return code OK and SaveAndContinue recorded. Both are set
 * before close, so code reading them afterwards sees them.
 */
package app.task.ui;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveAndContinueListener extends SelectionAdapter {

	final UnsavedChangesDialog dialog;

	SaveAndContinueListener(UnsavedChangesDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.setReturnCode(Window.OK);

		dialog.continueAction = ContinueAction.SaveAndContinue;
		dialog.close();
	}

}
