/*
 * Static helpers that the stored-function actions call for prompts, confirmation, error display
 * and progress tasks. They only build dialogs and text, and leave the function changes themselves
 * to the caller.
 */
package t3.eldanex.gui.views;

import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.tasks.ProgressTask;

/**
 * The prompts and messages of the stored-function actions of the connection tree.
 */
public final class DialogHelper {

	private DialogHelper() {
	}

	/** Asks for the new name of a stored function; null when cancelled. */
	public static String promptFunctionName(Shell shell, String name) {
		InputDialog dialog = new InputDialog(shell, "Rename Function", "New name of function \"" + name + "\":", name,
				text -> text == null || text.trim().isEmpty() ? "The name must not be empty." : null);
		if (dialog.open() != Window.OK) {
			return null;
		}
		// Trimmed, so spaces typed around the name are dropped.
		return dialog.getValue().trim();
	}

	/**
	 * A task shown in the Operations pane for a function change; the service starts and ends it.
	 */
	public static ProgressTask createTaskMonitor(Shell shell, String title) {
		// The task is built on the main window's progress manager, with the given title.
		return AppWindow.getInstance().getProgressManager().newBuilder().title(title).build();
	}

	/** Shows why a function change failed. */
	public static void showError(Shell shell, Throwable error) {
		MessageBoxes.showErrorException(shell, "Stored Functions", error);
	}

	/** The question asked before functions are removed: the name of one, else their count. */
	public static String removeFunctionsPrompt(List<String> names) {
		// For ["a"] the prompt names the function; for ["a", "b", "c"] it reads "Remove 3
		// functions?"; an empty list gives "Remove 0 functions?".
		if (names.size() == 1) {
			return "Remove function \"" + names.get(0) + "\"?";
		}
		return "Remove " + names.size() + " functions?";
	}

	/** Asks the user to confirm the removal. */
	public static boolean confirm(Shell shell, String prompt) {
		return MessageBoxes.confirm(shell, "Remove Functions", prompt);
	}
}
