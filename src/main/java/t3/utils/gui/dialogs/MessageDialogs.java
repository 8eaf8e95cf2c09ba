/*
 * Static helpers that cannot be instantiated; showInfo passes its shell, title and message
 * straight to MessageBoxes.showInfo.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.widgets.Shell;

import app.utils.gui.dialogs.MessageBoxes;

/**
 * Short message dialogs of the tree and its tools; they show through {@link MessageBoxes}.
 */
public final class MessageDialogs {

	private MessageDialogs() {
	}

	/** Shows an information message with an OK button. */
	public static void showInfo(Shell shell, String title, String message) {
		MessageBoxes.showInfo(shell, title, message);
	}
}
