/*
 * Selection handler for the skip button. It reaches both the update manager and the dialog through
 * the dialog it was given, telling the update manager to skip this version before closing the
 * dialog.
 */
package t3.utils.gui.updatedialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Records the skip, then closes without setting a return code.
 */
class SkipVersionListener extends SelectionAdapter {
	final DownloadAvailableSkipDialog dialog;
	SkipVersionListener(DownloadAvailableSkipDialog dialog){
		this.dialog = dialog;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.updateManager.skipThisVersion();
		dialog.close();
	}
}
