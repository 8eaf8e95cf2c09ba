/*
 * Forwards each toast request, with its shell, style and message, unchanged to the notification
 * manager's shared instance; the private constructor leaves INSTANCE as the only notifier.
 */
package t3.utils.gui.dialogs.toast;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.notifications.NotificationManager;
import t3.utils.gui.dialogs.notifications.NotificationStyle;

/**
 * Shows short messages that close by themselves (toasts) over a window.
 */
public final class Notifier {

	/** The notifier of the application. */
	public static final Notifier INSTANCE = new Notifier();

	private Notifier() {
	}

	/**
	 * Shows the message over the shell in the given style.
	 */
	public void show(Shell shell, NotificationStyle style, String message) {
		NotificationManager.INSTANCE.showToast(shell, style, message);
	}
}
