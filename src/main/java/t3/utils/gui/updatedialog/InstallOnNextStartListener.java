/*
 * Handler for the install-on-next-start button: it asks the update manager to schedule the update
 * and calls remindMeOnNextStart(true), then closes with return code OK.
 */
package t3.utils.gui.updatedialog;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InstallOnNextStartListener extends SelectionAdapter {
	final ReadyUpdateDialogBase dialog;
	InstallOnNextStartListener(ReadyUpdateDialogBase dialog){
		this.dialog = dialog;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.updateManager.scheduleUpdate();
		dialog.updateManager.remindMeOnNextStart(true);
		// Return code OK keeps MandatoryInstallDialog's close handler from prompting.
		dialog.setReturnCode(Window.OK);
		dialog.close();
	}
}
