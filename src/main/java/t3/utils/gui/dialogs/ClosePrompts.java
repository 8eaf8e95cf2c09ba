/*
 * Maps a three- or four-button question dialog to a CloseChoice through two parallel arrays,
 * labels and choices, whose positions must match.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks whether unsaved changes are saved before something closes.
 */
public final class ClosePrompts {

	private ClosePrompts() {
	}

	/**
	 * Shows the question with Save, Don't Save and Cancel buttons, and "Discard All" too when
	 * several tabs are closing. Closing the dialog (Escape) counts as Cancel.
	 */
	public static CloseChoice askCloseChoice(Shell shell, String title, String message, boolean multipleTabs) {
		String[] labels = multipleTabs
				? new String[] { "Save", "Don't Save", "Discard All", "Cancel" }
				: new String[] { "Save", "Don't Save", "Cancel" };
		CloseChoice[] choices = multipleTabs
				? new CloseChoice[] { CloseChoice.SAVE, CloseChoice.DISCARD, CloseChoice.DISCARD_ALL, CloseChoice.CANCEL }
				: new CloseChoice[] { CloseChoice.SAVE, CloseChoice.DISCARD, CloseChoice.CANCEL };
		// Default button index 0 makes Save the default.
		MessageDialog dialog = new MessageDialog(shell, title, null, message, MessageDialog.QUESTION, 0, labels);
		int answer = dialog.open();
		// open returns the pressed button's position, so with multiple tabs 2 gives DISCARD_ALL
		// and without them 2 gives CANCEL; any other value also gives CANCEL.
		return answer >= 0 && answer < choices.length ? choices[answer] : CloseChoice.CANCEL;
	}
}
