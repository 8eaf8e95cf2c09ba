/*
 * A Composite with a tool bar and a TaskTreeHost below it; the tree's context menu is handled by
 * TaskContextMenu. Actions read the tree's selection, change tasks through the TaskRegistry, and
 * show failures in error boxes. A listener on the registry refreshes the tree on the UI thread
 * after every change, and it is removed when the panel is disposed. Runs go through TaskLauncher,
 * whose callback stores the outcome and refreshes the tree.
 */
package app.task.ui;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenItemTabs;
import app.task.Task;
import app.task.TaskFolder;
import app.task.TaskRegistry;
import app.utils.gui.dialogs.MessageBoxes;
import t3.task.TaskLauncher;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The content of the tasks tab: a tool bar and the tree of saved tasks, with a context menu
 * ({@link TaskContextMenu}) to run, open, rename, duplicate, delete and schedule them. It follows
 * the {@link TaskRegistry}: every change there shows here.
 */
public class TasksPanel extends Composite {

	static final Image RUN_IMAGE = IconFactory.getImage(IconName.Run);

	static final Image NEW_FOLDER_IMAGE = IconFactory.getImage(IconName.LocalFolder);

	static final Image NEW_TASK_IMAGE = IconFactory.getImage(IconName.Add);

	static final Image EDIT_IMAGE = IconFactory.getImage(IconName.Edit);

	static final Image RENAME_IMAGE = IconFactory.getImage(IconName.Edit);

	static final Image DUPLICATE_IMAGE = IconFactory.getImage(IconName.Duplicate);

	static final Image DELETE_IMAGE = IconFactory.getImage(IconName.Delete);

	static final Image SCHEDULE_IMAGE = IconFactory.getImage(IconName.TasksSchedule);

	static final Image UNSCHEDULE_IMAGE = IconFactory.getImage(IconName.Cancel);

	/**
	 * Seconds here, unlike the tree's minute-level columns.
	 */
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

	final TaskTreeHost treeHost;

	/** Registry changes may come from any thread; the tree is refreshed on the UI thread. */
	private final Runnable registryListener = () -> {
		if (!isDisposed()) {
			getDisplay().asyncExec(this::refreshTasks);
		}
	};

	public static TasksPanel create(Composite parent) {
		return new TasksPanel(parent);
	}

	TasksPanel(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).create());
		setLayoutData(GridDataBuilder.fillDefaults().align(GridData.FILL, GridData.FILL).grab(true, true).create());

		ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
		toolBar.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		addToolItem(toolBar, "New", NEW_TASK_IMAGE, "Create a new task")
				.addSelectionListener(org.eclipse.swt.events.SelectionListener.widgetSelectedAdapter(e -> createTask()));
		addToolItem(toolBar, "Run", RUN_IMAGE, "Run the selected tasks").addSelectionListener(new ExecuteListener(this));
		addToolItem(toolBar, "Open", EDIT_IMAGE, "Open the selected task in its tab").addSelectionListener(new LoadListener(this));
		addToolItem(toolBar, "Last result", IconFactory.getImage(IconName.Tasks), "Show how the last run of the selected task ended")
				.addSelectionListener(new ReviewListener(this));
		addToolItem(toolBar, "Reload", IconFactory.getImage(IconName.Refresh), "Read the saved tasks again")
				.addSelectionListener(org.eclipse.swt.events.SelectionListener.widgetSelectedAdapter(e -> reloadTasks()));

		treeHost = new TaskTreeHost(this);
		treeHost.getViewer().getControl().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		// A double click and Enter open the task; Ctrl+Enter, which GTK also takes as the row's activation, is Run.
		treeHost.getViewer().getControl().addListener(SWT.DefaultSelection, e -> {
			if ((e.stateMask & SWT.MOD1) == 0) {
				loadTask();
			}
		});

		Menu menu = new Menu(treeHost.getViewer().getControl());
		menu.addMenuListener(new TaskContextMenu(this, menu));
		treeHost.getViewer().getControl().setMenu(menu);
		// The menu's shortcuts work from the start, not only once the menu was first shown.
		treeHost.getMenuBinder().bindMenu(menu);

		// Registration is paired with removal on dispose, so the registry stops calling a panel
		// that is gone.
		TaskRegistry.getInstance().addListener(registryListener);
		addDisposeListener(e -> TaskRegistry.getInstance().removeListener(registryListener));
	}

	private static ToolItem addToolItem(ToolBar toolBar, String text, Image image, String toolTip) {
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setText(text);
		item.setImage(image);
		item.setToolTipText(toolTip);
		return item;
	}

	/** The selected tasks and folders, in tree order. */
	public List<Task> getSelectedTasks() {
		List<Task> result = new ArrayList<>();
		// Once the tree is disposed, every action sees an empty selection and does nothing.
		if (treeHost.getViewer().getControl().isDisposed()) {
			return result;
		}
		for (Object element : ((IStructuredSelection) treeHost.getViewer().getSelection()).toList()) {
			result.add((Task) element);
		}
		return result;
	}

	/** True when tasks are selected, none of them a folder. */
	public boolean canRun() {
		List<Task> selected = getSelectedTasks();
		// A selection containing any folder cannot run, even if it also holds tasks.
		return !selected.isEmpty() && selected.stream().noneMatch(Task::isFolder);
	}

	/** Runs the selected tasks in the background, after the user confirms. */
	public void executeTask() {
		List<Task> selected = getSelectedTasks();
		// If any selected task is already running, the whole run is refused.
		if (!canRun() || selected.stream().anyMatch(Task::isRunning)) {
			return;
		}
		// '&' is a mnemonic in the dialog's label: doubled, it shows as itself.
		String what = selected.size() == 1 ? "the task '" + selected.get(0).getName().replace("&", "&&") + "'" : selected.size() + " tasks";
		if (!MessageBoxes.showConfirm(getShell(), "Run tasks", "Run " + what + " now?", "tasks_run_now")) {
			return;
		}
		// The display is taken now, while the panel is alive. The callback may come after the
		// panel is disposed, and getDisplay() then fails.
		org.eclipse.swt.widgets.Display display = getDisplay();
		for (Task task : selected) {
			// Each task is launched separately with its own callback; ok tells whether that run
			// succeeded.
			TaskLauncher.launch(task, ok -> {
				// The outcome is saved before any UI work, on whichever thread runs the callback.
				saveQuietly(task);
				if (!display.isDisposed()) {
					display.asyncExec(() -> {
						if (isDisposed()) {
							return;
						}
						refreshTasks();
						if (!ok) {
							MessageBoxes.showError(getShell(), "Task failed", "The task '" + task.getName() + "' failed: " + task.getLastError());
						}
					});
				}
			});
		}
		// Refreshes right away so the running state shows, without waiting for any callback.
		refreshTasks();
	}

	/** Keeps the outcome of the run (last run, error) with the saved task. */
	private static void saveQuietly(Task task) {
		try {
			// Only a task still in the registry is saved, so a task deleted while it ran is not
			// added back.
			if (TaskRegistry.getInstance().find(task.getId(), null) != null) {
				TaskRegistry.getInstance().save(task);
			}
		} catch (Exception e) {
			// Only logged: no dialog is shown, since this can run outside the UI thread.
			org.pmw.tinylog.Logger.warn(e, "Could not save the outcome of the task {}", task.getName());
		}
	}

	/** Opens the selected task in its tab. */
	public void loadTask() {
		List<Task> selected = getSelectedTasks();
		// Only one selected non-folder task can be opened; anything else does nothing.
		if (selected.size() != 1 || selected.get(0).isFolder()) {
			return;
		}
		OpenItemTabs.getInstance().open(selected.get(0));
	}

	/** Shows how the last run of the selected task ended. */
	public void reviewTask() {
		List<Task> selected = getSelectedTasks();
		if (selected.size() != 1 || selected.get(0).isFolder()) {
			return;
		}
		Task task = selected.get(0);
		String message;
		// Running is checked first, so a task that has results but is running again shows as
		// running.
		if (task.isRunning()) {
			message = "The task is running.";
		} else if (task.getLastRun() == null) {
			message = "The task has not run yet.";
		} else if (task.getLastError() == null) {
			message = "The last run (" + TIME.format(task.getLastRun()) + ") succeeded.";
		} else {
			message = "The last run (" + TIME.format(task.getLastRun()) + ") failed:\n\n" + task.getLastError();
		}
		MessageBoxes.showInfo(getShell(), task.getName(), message);
	}

	/** Reads the saved tasks again. */
	public void reloadTasks() {
		// The tree is refreshed explicitly here as well as through the registry listener.
		TaskRegistry.getInstance().load();
		refreshTasks();
	}

	/** Shows the tasks as the registry holds them now. */
	public void refreshTasks() {
		if (!isDisposed()) {
			treeHost.refresh();
		}
	}

	/** Shows only the given folder or task (null: all tasks). */
	public void setFilter(Task filter) {
		treeHost.setFilter(filter);
	}

	/** Adds a folder in the selected folder, or next to the selected task. */
	public void createFolder() {
		String name = askName("New folder", "Folder name:", "New folder");
		if (name == null) {
			return;
		}
		TaskFolder folder = new TaskFolder(name);
		// With no single selection, the parent is null and the folder goes to the top level.
		folder.setParentId(selectedFolderId());
		if (save(folder)) {
			// Only a saved folder is selected; a failed save has already shown its error.
			reveal(folder);
		}
	}

	/** Asks for the kind of task and opens a new tab of that kind. */
	public void createTask() {
		NewTaskDialog dialog = new NewTaskDialog(getShell());
		// A confirmed dialog with no type chosen is treated like a cancel.
		if (dialog.open() == Window.OK && dialog.getSelectedType() != null) {
			AppWindow.getInstance().createTask(dialog.getSelectedType());
		}
	}

	/** Renames the one selected task or folder. */
	public void renameTask() {
		List<Task> selected = getSelectedTasks();
		// Folders can be renamed too; a running task cannot.
		if (selected.size() != 1 || selected.get(0).isRunning()) {
			return;
		}
		Task task = selected.get(0);
		String name = askName("Rename", "New name:", task.getName());
		// An unchanged name does not reach the registry.
		if (name == null || name.equals(task.getName())) {
			return;
		}
		try {
			TaskRegistry.getInstance().rename(task, name);
			// Tabs showing the task are refreshed only after the registry accepted the new name.
			OpenItemTabs.getInstance().refresh(task);
		} catch (IOException | RuntimeException e) {
			MessageBoxes.showError(getShell(), "Rename", "The task could not be renamed.", e);
		}
	}

	/** Saves a copy of each selected task, next to it. */
	public void duplicateTasks() {
		for (Task task : getSelectedTasks()) {
			if (task.isFolder()) {
				continue;
			}
			Task copy = task.copyTask();
			// The new id makes the save add a task instead of replacing the original. The schedule
			// is cleared so the copy does not run on the original's timetable. Example: "Nightly"
			// is copied as "Nightly (copy)".
			copy.regenerateId();
			copy.setName(task.getName() + " (copy)");
			copy.setSchedule(null);
			// A failed save shows its error, and the loop goes on with the next task.
			save(copy);
		}
	}

	/** Deletes the selected tasks and folders, with everything in the folders, after the user confirms. */
	public void deleteTasks() {
		List<Task> selected = getSelectedTasks();
		// The whole delete is refused if any selected task is running.
		if (selected.isEmpty() || selected.stream().anyMatch(Task::isRunning)) {
			return;
		}
		// '&' is a mnemonic in the dialog's label: doubled, it shows as itself.
		String what = selected.size() == 1 ? "'" + selected.get(0).getName().replace("&", "&&") + "'" : selected.size() + " items";
		boolean folders = selected.stream().anyMatch(Task::isFolder);
		if (!MessageBoxes.showConfirm(getShell(), "Delete", "Delete " + what + (folders ? " and everything in the folders" : "") + "?",
				"tasks_delete")) {
			return;
		}
		try {
			// The first failure stops the loop; items deleted before it stay deleted, and the tree
			// is still refreshed.
			for (Task task : selected) {
				delete(task);
			}
		} catch (IOException | RuntimeException e) {
			MessageBoxes.showError(getShell(), "Delete", "Not everything could be deleted.", e);
		}
		refreshTasks();
	}

	/**
	 * Deletes depth first: a folder's contents, and their contents, go before the folder itself.
	 */
	private void delete(Task task) throws IOException {
		if (task.isFolder()) {
			for (Task child : TaskRegistry.getInstance().getTasks()) {
				if (task.getId().equals(child.getParentId())) {
					delete(child);
				}
			}
		}
		TaskRegistry.getInstance().delete(task);
	}

	/** Sets when the selected tasks run. */
	public void scheduleTasks() {
		List<Task> selected = getSelectedTasks();
		// A selection that contains a folder cannot be scheduled.
		if (selected.isEmpty() || selected.stream().anyMatch(Task::isFolder)) {
			return;
		}
		// The dialog starts from the first task's schedule, and its result goes to every selected
		// task. Example: if three tasks are selected and the first runs daily, the dialog shows
		// daily and OK gives all three the chosen schedule.
		ScheduleDialog dialog = new ScheduleDialog(getShell(), selected.get(0).getSchedule());
		if (dialog.open() != Window.OK) {
			return;
		}
		for (Task task : selected) {
			task.setSchedule(dialog.getSchedule());
			save(task);
		}
		// A null result clears the schedules. The scheduler is only started here, when a schedule
		// was set and it is not already running; it is never stopped here.
		if (dialog.getSchedule() != null && !TaskLauncher.scheduler.isRunning()) {
			TaskLauncher.scheduler.start();
		}
	}

	/** Removes the schedule of the selected tasks. */
	public void unscheduleTasks() {
		for (Task task : getSelectedTasks()) {
			// Tasks without a schedule are left alone and not saved again.
			if (task.getSchedule() != null) {
				task.setSchedule(null);
				save(task);
			}
		}
	}

	/** The folder a new item goes into: the selected folder, or the folder of the selected task. */
	private UUID selectedFolderId() {
		List<Task> selected = getSelectedTasks();
		// With several or no items selected, the parent is null, which means the top level.
		if (selected.size() != 1) {
			return null;
		}
		Task task = selected.get(0);
		return task.isFolder() ? task.getId() : task.getParentId();
	}

	private boolean save(Task task) {
		try {
			TaskRegistry.getInstance().save(task);
			return true;
		} catch (IOException | RuntimeException e) {
			MessageBoxes.showError(getShell(), "Save task", "The task could not be saved.", e);
			return false;
		}
	}

	private String askName(String title, String label, String initial) {
		InputDialog dialog = new InputDialog(getShell(), title, label, initial,
				value -> value == null || value.isBlank() ? "Enter a name" : null);
		// The name is trimmed only after the check, so a name of spaces alone is refused.
		return dialog.open() == Window.OK ? dialog.getValue().trim() : null;
	}

	/** Selects and shows the task. */
	void reveal(Task task) {
		// The tree is refreshed first so the new task is an element the viewer can select; passing
		// true also scrolls to it.
		refreshTasks();
		treeHost.getViewer().setSelection(new org.eclipse.jface.viewers.StructuredSelection(task), true);
	}
}
