/*
 * Update now handler: it asks for confirmation because the application will restart, and only on
 * confirmation starts the update and closes with OK; declining leaves the dialog open with nothing
 * changed.
 */
package t3.utils.gui.updatedialog;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.FeatureFlags2;
import app.utils.gui.dialogs.MessageBoxes;

class UpdateNowListener extends SelectionAdapter {
	final ReadyUpdateDialogBase dialog;
	UpdateNowListener(ReadyUpdateDialogBase dialog){
		this.dialog = dialog;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		if (MessageBoxes.askCustomConfirm(dialog.getShell(), "Update now",
				FeatureFlags2.getName()+ " will restart. Are you sure you want to proceed?", "Update now")) {
			dialog.updateManager.update();
			dialog.setReturnCode(Window.OK);
			dialog.close();
		}
	}
}
