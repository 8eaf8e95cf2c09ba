/*
 * Ready-to-install dialog that limits how often the user can postpone. Remind later uses a
 * counting handler, and once the update manager's reminder count is zero or less that button is
 * disabled. Closing the window by any route other than a button handler triggers the shell close
 * handler below.
 */
package t3.utils.gui.updatedialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;

import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.online.updates.UpdateManager;
import t3.utils.swt.SwtUtils;

public class MandatoryInstallDialog extends ReadyUpdateDialogBase{

	public MandatoryInstallDialog(UpdateManager updateManager, String latestRelease) {
		super(updateManager, latestRelease);
	}

	@Override
	public void create() {
		super.create();

		final Button remindLaterButton = getButton(this.remindLaterButtonId);
		remindLaterButton.addSelectionListener(new RemindLaterCountListener(this));

		getShell().addListener(SWT.Close, event -> {
			// A return code other than OK means no button listener closed the window.
			if (getReturnCode() != OK) {
				// With no reminders left the user must choose between installing now and exiting
				// the application; with reminders left, closing counts as
				// remindMeOnNextStart(false).
				if (updateManager.getRemindMeLaterCount() <= 0) {
					if (MessageBoxes.askYesNo(getShell(),
							"Please update Acme Desk",
							"To continue using Acme Desk, you must update to the latest version.\n\n" +
							"Would you like to update now? (If you select \"No\" Acme Desk will exit)")) {
						updateManager.update();
					} else {
						System.exit(0);
					}
				} else {
					updateManager.remindMeOnNextStart(false);
				}
			}
		});

		if (updateManager.getRemindMeLaterCount() <= 0) { //enforce update rather than allowing multiple reminders for same version
			remindLaterButton.setEnabled(false);
		}
	}

	@Override
	protected Point getInitialSize() {
		return new Point(SwtUtils.scaledWidth(710), SwtUtils.scaledHeight(550));
	}
}
