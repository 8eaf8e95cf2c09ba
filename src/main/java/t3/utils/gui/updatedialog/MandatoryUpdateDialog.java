/*
 * Download-offer dialog that enforces an update once the reminder count is used up. At zero or
 * less both postpone buttons are disabled, and closing the window without a button then forces a
 * choice between downloading now and exiting. Both paths that return normally set return code OK
 * so the close handler stays quiet.
 */
package t3.utils.gui.updatedialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;

import t3.eldanex.gui.notifications.NotificationView;
import t3.eldanex.gui.notifications.UpdateSource;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.online.updates.UpdateManager;
import t3.utils.online.updates.UpdateTrigger;
import t3.utils.swt.SwtUtils;

public class MandatoryUpdateDialog extends DownloadAvailableDialogBase{

	public MandatoryUpdateDialog(UpdateManager updateManager, String newVersion, NotificationView settings) {
		super(updateManager, newVersion, settings);
	}

	@Override
	public void create() {
		super.create();

		Button remindOnNextStartButton = getButton(this.remindNextStartButtonId);
		Button remindLaterButton = getButton(this.remindLaterButtonId);
		// Remind later is handled by RemindOnNextStartListener, which shows the remaining count,
		// calls remindMeLater(false) and closes with OK.
		remindOnNextStartButton.addSelectionListener(new RenameTaskListener(this));
		remindLaterButton.addSelectionListener(new RemindOnNextStartListener(this));

		// Listeners set the return code to OK before closing. Any other code means the window was
		// closed without them.
		getShell().addListener(SWT.Close, event -> {
			if (getReturnCode() != OK) {
				if (updateManager.getRemindMeLaterCount() <= 0) {
					if (MessageBoxes.askYesNo(getShell(),
							"Please update Acme Desk",
							"To continue using Acme Desk, you must update to the latest version.\n\n" +
							"Would you like to download the update now? (If you select \"No\" Acme Desk will exit)")) {
						// Mirrors DownloadNowListener, but passes only "-q" as the extra download
						// argument.
						this.settings.setSource(UpdateSource.defaultSource());
						updateManager.downloadUpdates("743", new String[] {"-q"}, false, UpdateTrigger.MANUAL);
					} else {
						System.exit(0);
					}
				} else {
					updateManager.remindMeOnNextStart(false);
				}
			}
		});

		if (updateManager.getRemindMeLaterCount() <= 0) { //enforce update rather than allowing multiple reminders for same version
			remindOnNextStartButton.setEnabled(false);
			remindLaterButton.setEnabled(false);
		}
	}

	@Override
	protected Point getInitialSize() {
		return new Point(SwtUtils.scaledWidth(800), SwtUtils.scaledHeight(550));
	}
}
