/*
 * Remind-later handler for the skippable install dialog: it calls remindMeLater(true) and closes
 * without setting a return code.
 */
package t3.utils.gui.updatedialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemindLaterCloseListener extends SelectionAdapter {
	final ReadyUpdateSkipDialog dialog;
	RemindLaterCloseListener(ReadyUpdateSkipDialog dialog){
		this.dialog = dialog;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.updateManager.remindMeLater(true);
		dialog.close();
	}
}
