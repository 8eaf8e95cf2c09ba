/*
 * Remind-later handler for the mandatory install dialog: it tells the user how many postponements
 * remain, calls remindMeLater(false), then closes with OK.
 */
package t3.utils.gui.updatedialog;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.dialogs.MessageBoxes;

class RemindLaterCountListener extends SelectionAdapter {
	final MandatoryInstallDialog dialog;
	RemindLaterCountListener(MandatoryInstallDialog dialog){
		this.dialog = dialog;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Shows one less than the current count, since this click uses one; a count of 2 gives "1
		// more time" and a count of 3 gives "2 more times".
		int count = dialog.updateManager.getRemindMeLaterCount()-1;
		MessageBoxes.showInfo(dialog.getShell(), "Remind me later", "You can select \"Remind me later\" " + count + " more " + (count == 1 ? "time" : "times") + " for this version.");
		dialog.updateManager.remindMeLater(false);
		// A return code of OK makes the dialog's close handler skip the forced-update prompt.
		dialog.setReturnCode(Window.OK);
		dialog.close();
	}
}
