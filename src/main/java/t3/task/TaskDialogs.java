/*
 * Two static dialogs used before deleting or renaming tasks.
 */
package t3.task;

import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import app.task.Task;
import app.utils.gui.dialogs.MessageBoxes;

/**
 * The questions asked before a task is deleted or renamed from outside the tasks tab.
 */
public final class TaskDialogs {

	private TaskDialogs() {
	}

	/** Asks before the tasks are deleted; true when the user agreed. */
	public static boolean confirmDelete(List<Task> tasks, Shell shell) {
		// One task is named in quotes, more by count: three tasks give "Delete 3 tasks?".
		String what = tasks.size() == 1 ? "\"" + tasks.get(0).getName() + "\"" : tasks.size() + " tasks";
		return MessageBoxes.askOkCancel(shell, "Delete", "Delete " + what + "?");
	}

	/** Asks for the task's new name; null when the user cancelled. */
	public static String promptName(Task task, Shell shell) {
		InputDialog dialog = new InputDialog(shell, "Rename", "New name:", task.getName(),
				value -> value == null || value.isBlank() ? "Enter a name" : null);
		// The validator keeps OK disabled for a blank name, so the value here is non-blank;
		// trimming turns "  Nightly " into "Nightly".
		return dialog.open() == Window.OK ? dialog.getValue().trim() : null;
	}
}
