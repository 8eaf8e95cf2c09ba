/*
 * Remind-later handler for the skippable download dialog: it calls remindMeLater(true) and closes
 * without setting a return code, the same effect as RemindLaterCloseListener.
 */
package t3.utils.gui.updatedialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemindLaterListener extends SelectionAdapter {
	final DownloadAvailableSkipDialog dialog;
	RemindLaterListener (DownloadAvailableSkipDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.updateManager.remindMeLater(true);
		dialog.close();
	}
}
