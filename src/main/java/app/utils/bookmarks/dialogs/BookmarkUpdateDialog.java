/*
 * Static helper that shows a three-button question and turns the index of the pressed button into
 * a Choice.
 */
package app.utils.bookmarks.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks what to do with a changed saved query: save it over the saved one, save it as a new one,
 * or cancel.
 */
public final class BookmarkUpdateDialog {

	/** The user's choice. */
	public enum Choice {
		SAVE, SAVE_AS_NEW, CANCEL
	}

	private BookmarkUpdateDialog() {
	}

	public static Choice ask(Shell shell, String title, String typeName) {
		MessageDialog dialog = new MessageDialog(shell, "Save " + typeName, null,
				"'" + title + "' is a saved " + typeName + ". Update it, or save the changes as a new " + typeName + "?",
				MessageDialog.QUESTION, 0, "Update", "Save as New", "Cancel");
		int answer = dialog.open();
		// open() returns the pressed button's index: 0 is Update and 1 is Save as New; Cancel or
		// closing the window gives any other value and maps to CANCEL.
		return answer == 0 ? Choice.SAVE : answer == 1 ? Choice.SAVE_AS_NEW : Choice.CANCEL;
	}
}
