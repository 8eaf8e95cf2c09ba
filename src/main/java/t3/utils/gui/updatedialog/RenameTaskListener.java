package t3.utils.gui.updatedialog;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.FeatureFlags2;
import app.utils.gui.dialogs.MessageBoxes;

/**
 * "Remind me on next start" of the mandatory download dialog: shows the remaining count, uses one
 * reminder, then closes with return code 0.
 */
class RenameTaskListener extends SelectionAdapter {
	final MandatoryUpdateDialog dialog;
	RenameTaskListener(MandatoryUpdateDialog dialog){
		this.dialog = dialog;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		// The shown count already excludes this click.
		int remindMeLaterCount = dialog.updateManager.getRemindMeLaterCount()-1;
		MessageBoxes.showInfo(dialog.getShell(),
				"Remind me on next " + FeatureFlags2.getProductName() + " start",
				"You can select \"Remind me later\"/\"Remind me on next " + FeatureFlags2.getProductName() + " start\" " + remindMeLaterCount + " more " + (remindMeLaterCount == 1 ? "time" : "times") + " for this version.");
		dialog.updateManager.remindMeOnNextStart(false);
		dialog.setReturnCode(Window.OK);
		dialog.close();
	}
}
