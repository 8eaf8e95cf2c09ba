/*
 * Offers the registry's saved tasks of the model's kind in a pick dialog and opens the chosen one
 * in a tab. load() filters a registry snapshot. PickDialog shows one list row per task in the same
 * order, so a row index maps straight back to its task.
 */
package app.task.ui;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.OpenItemTabs;
import app.task.Task;
import app.task.TaskRegistry;
import app.utils.gui.dialogs.MessageBoxes;

/**
 * "Load task" of a {@link TaskToolBar}: lets the user pick one of the saved tasks of the tab's
 * kind and opens it in its tab.
 */
public class SavedTaskLoader {

	final TaskModel model;

	public SavedTaskLoader(TaskModel model) {
		this.model = model;
	}

	public void load() {
		// Folders are dropped first. A model with no kind accepts every task; otherwise the types
		// must match exactly.
		List<Task> tasks = TaskRegistry.getInstance().getTasks().stream()
				.filter(task -> !task.isFolder())
				.filter(task -> model.getKind() == null || model.getKind() == task.getType())
				.collect(Collectors.toList());
		// With nothing to pick, the dialog is never opened.
		if (tasks.isEmpty()) {
			MessageBoxes.showInfo(model.getShell(), "Load task", "There are no saved tasks of this kind.");
			return;
		}
		PickDialog dialog = new PickDialog(model.getShell(), tasks);
		// Cancel, closing the window, or OK with no row selected opens nothing.
		if (dialog.open() == Window.OK && dialog.picked != null) {
			OpenItemTabs.getInstance().open(dialog.picked);
		}
	}

	/** A list of the task names; OK (or a double click) picks the selected one. */
	private static final class PickDialog extends Dialog {

		private final List<Task> tasks;

		private org.eclipse.swt.widgets.List list;

		/**
		 * Set only by okPressed; it stays null after cancel.
		 */
		Task picked;

		PickDialog(Shell parent, List<Task> tasks) {
			super(parent);
			this.tasks = tasks;
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText("Load task");
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			new Label(area, SWT.NONE).setText("Select the task to load:");
			list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
			data.widthHint = 320;
			data.heightHint = 240;
			list.setLayoutData(data);
			for (Task task : tasks) {
				// A null name shows as an empty row, so row indexes stay aligned with tasks.
				list.add(task.getName() == null ? "" : task.getName());
			}
			// Preselecting the first row lets OK pick a task without a click. The list is never
			// empty here, because load returns earlier.
			list.select(0);
			// Double click or Enter (the default selection) takes the same path as OK.
			list.addListener(SWT.DefaultSelection, e -> okPressed());
			return area;
		}

		@Override
		protected void okPressed() {
			int index = list.getSelectionIndex();
			picked = index >= 0 ? tasks.get(index) : null;
			super.okPressed();
		}
	}
}
