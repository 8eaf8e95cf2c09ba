/*
 * Postpone handler for the mandatory download dialog, wired there to the remind-later button: it
 * reports the remaining postponements, calls remindMeLater(false) and closes with OK so the close
 * handler does not force the update.
 */
package t3.utils.gui.updatedialog;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.dialogs.MessageBoxes;

class RemindOnNextStartListener extends SelectionAdapter {
	final MandatoryUpdateDialog dialog;
	RemindOnNextStartListener(MandatoryUpdateDialog dialog){
		this.dialog = dialog;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		// One less than the stored count; a stored count of 1 shows "0 more times".
		int remindMeLaterCount = dialog.updateManager.getRemindMeLaterCount()-1;
		MessageBoxes.showInfo(dialog.getShell(),
				"Remind me on next Acme Desk start",
				"You can select \"Remind me later\"/\"Remind me on next Acme Desk start\" " + remindMeLaterCount + " more " + (remindMeLaterCount == 1 ? "time" : "times") + " for this version.");
		dialog.updateManager.remindMeLater(false);
		dialog.setReturnCode(Window.OK);
		dialog.close();
	}
}
