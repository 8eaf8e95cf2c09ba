/*
 * Next-start button handler for the skippable download dialog: it calls remindMeOnNextStart(true)
 * and closes without setting a return code.
 */
package t3.utils.gui.updatedialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NextStartReminderListener extends SelectionAdapter {
	final DownloadAvailableSkipDialog dialog;
	NextStartReminderListener(DownloadAvailableSkipDialog dialog){
		this.dialog = dialog;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.updateManager.remindMeOnNextStart(true);
		dialog.close();
	}
}
