/*
 * Default send listener that shows a success toast on the app window's shell.
 */
package t3.sharing;

import app.eldanex.gui.AppWindow;
import t3.utils.gui.dialogs.notifications.NotificationManager;
import t3.utils.gui.dialogs.notifications.NotificationStyle;

/**
 * Told when a Quick Share was sent: tells the user whom the resource went to.
 */
public class ShareOperationListener {

	/** Called once the server answered; {@code sent} is false when it refused or could not be reached. */
	public void operationDone(QuickShare operation, boolean sent) {
		// Nothing is shown when sent is false. For example, a query named Daily sent to two
		// addresses reads The query "Daily" was sent to, followed by both addresses joined with a
		// comma.
		if (sent) {
			NotificationManager.INSTANCE.showToast(AppWindow.getShell(), NotificationStyle.SUCCESS,
					String.format("The %s \"%s\" was sent to %s.", operation.getShareType().getDescription(),
							operation.getName(), String.join(", ", operation.getRecipientEmails())));
		}
	}
}
