/*
 * Download button handler: it resets the notification view's update source to the default, starts
 * a manual download with fixed installer arguments, then closes the dialog with return code OK.
 */
package t3.utils.gui.updatedialog;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.notifications.UpdateSource;
import t3.utils.online.updates.UpdateTrigger;

class DownloadNowListener extends SelectionAdapter {
	final DownloadAvailableDialogBase dialog;
	DownloadNowListener(DownloadAvailableDialogBase dialog){
		this.dialog = dialog;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.settings.setSource(UpdateSource.defaultSource());
		dialog.updateManager.downloadUpdates("743", new String[] {"-q", "-Dinstall4j.keepLog=true"}, false, UpdateTrigger.MANUAL);
		// Return code OK tells MandatoryUpdateDialog's close handler that a choice was made.
		dialog.setReturnCode(Window.OK);
		dialog.close();
	}
}
