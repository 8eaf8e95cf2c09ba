/*
 * Keeps the id and name of the saved task a tab edits, plus the callbacks the tab supplies, and
 * turns tool bar actions into calls on those callbacks. Supplier results are untyped: test() reads
 * them as Booleans with a fallback, and messages() reads them as lists of problems, so a missing
 * or odd result falls back to a default. Saving runs the factory, then the optional mapper, stamps
 * name, id and parent, and writes to the registry. The model then adopts the saved id and name, so
 * the next save replaces that task. Running checks the tab's state, its problems and a
 * confirmation before calling the tab.
 */
package app.task.ui;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.task.Task;
import app.task.TaskRegistry;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.swt.tabs.TabItemWrapper;

/**
 * The task side of a task tab (export, import, migration, data masking...): which saved task the
 * tab edits, and what saving and running it do. A tab builds one with {@link TaskBuilder} and
 * hands it to its tool bar ({@link TaskToolBar}); the model calls back into the tab for the
 * work: the factory turns the tab's settings into a {@link Task}, which {@link #save(boolean)}
 * writes to the {@link TaskRegistry}; {@link #run()} checks the tab's problems and then runs it.
 */
public class TaskModel {

	/**
	 * Null until the first successful save; save() then sets it from the saved task. Whether it is
	 * null decides whether save(false) creates a task or replaces one.
	 */
	private UUID taskId;

	/**
	 * Only fills in the parent of a built task that has none of its own; it never overrides the
	 * factory's parent.
	 */
	private final UUID parentId;

	/**
	 * Updated after each save; a null or blank name makes save() ask for one.
	 */
	private String name;

	private final AppAction kind;

	/**
	 * Read through test() with a fallback of true, like canRun, canSave and canClose: an unset
	 * supplier or a non-Boolean result leaves the action allowed.
	 */
	private final Supplier enabledCheck;

	private final Supplier descriptionSupplier;

	private final Supplier canRun;

	private final Supplier titleSupplier;

	/**
	 * A result that is not a List gives an empty list in getItems().
	 */
	private final Supplier itemsSupplier;

	private final Supplier canSave;

	private final Supplier canClose;

	private Shell shell;

	/** Builds the task to save from the tab: (name, saved as a new task) -> task. */
	private final BiFunction actionHandler;

	/** Optional: turns what the factory built into the task to save. */
	private final Function mapper;

	/** Told about the task after it was saved. */
	private final Consumer consumer;

	private final Runnable onRun;

	private final Runnable onClose;

	/**
	 * Read with a fallback of false, so a tab without this check never counts as having unsaved
	 * changes.
	 */
	private final Supplier isDirty;

	/**
	 * Only used by getShell(), which falls back to the shell of its tab item.
	 */
	private final TabItemWrapper progressHandler;

	/** Accepts or refuses a task name. */
	private final Function validator;

	/**
	 * Every callback taken by the constructor may be null; each use checks it and then does
	 * nothing or takes a default.
	 */
	private final Runnable onDiscard;

	/**
	 * Runs after the registry accepted the task and before the consumer hears of it; it never runs
	 * after a failed or cancelled save.
	 */
	private final Runnable onSave;

	/**
	 * Runs only when save() is stopped at the name prompt, not when saveSelection() is cancelled.
	 */
	private final Runnable onCancel;

	/** The problems that keep the task from running (list of messages); none unless set. */
	private Supplier problems = Collections::emptyList;

	/** Asked before a run (e.g. a confirmation dialog); a run goes ahead unless set. */
	private Supplier runConfirmation;

	/** Runs only the units selected in the tab; unset when the tab has no selection run. */
	private Runnable onRunSelected;

	/** Asked before a run of the selected units. */
	private Supplier runSelectedConfirmation;

	/** The problems that keep the selected units from running. */
	private Supplier selectionProblems = Collections::emptyList;

	/** The tab's own "save to disk" (e.g. a mappings file), used instead of writing the task. */
	private Runnable onExport;

	/** The tab's own "open from disk" (e.g. a mappings file); returns whether it loaded something. */
	private Supplier onImport;

	/** Builds a task of the selected units only, from its name. */
	private Function selectionFactory;

	/** Decides whether the tab may close: (forced) -> may close. */
	private Function closeCheck;

	/**
	 * The Descriptor is an inner class, so it reads the model's suppliers each time it is asked
	 * and never holds stale values.
	 */
	private final Descriptor descriptor = new Descriptor();

	public TaskModel(UUID taskId, UUID parentId, String name, AppAction kind, Supplier enabledCheck,
			Supplier descriptionSupplier, Supplier canRun, Supplier titleSupplier, Supplier itemsSupplier,
			Supplier canSave, Supplier canClose, Shell shell, BiFunction actionHandler, Function mapper,
			Consumer consumer, Runnable onRun, Runnable onClose, Supplier isDirty, TabItemWrapper progressHandler,
			Function validator, Runnable onDiscard, Runnable onSave, Runnable onCancel) {
		this.taskId = taskId;
		this.parentId = parentId;
		this.name = name;
		this.kind = kind;
		this.enabledCheck = enabledCheck;
		this.descriptionSupplier = descriptionSupplier;
		this.canRun = canRun;
		this.titleSupplier = titleSupplier;
		this.itemsSupplier = itemsSupplier;
		this.canSave = canSave;
		this.canClose = canClose;
		this.shell = shell;
		this.actionHandler = actionHandler;
		this.mapper = mapper;
		this.consumer = consumer;
		this.onRun = onRun;
		this.onClose = onClose;
		this.isDirty = isDirty;
		this.progressHandler = progressHandler;
		this.validator = validator;
		this.onDiscard = onDiscard;
		this.onSave = onSave;
		this.onCancel = onCancel;
	}

	/** The id of the saved task the tab edits, or null while it was never saved. */
	public UUID getId() {
		return taskId;
	}

	/** Same as {@link #getId()}. */
	public UUID getTaskId() {
		return taskId;
	}

	/** The folder of the tasks tree the task is saved in, or null. */
	public UUID getParentId() {
		return parentId;
	}

	/** The name of the saved task, or null while it was never saved. */
	public String getName() {
		return name;
	}

	/** Same as {@link #getName()}. */
	public String getTaskName() {
		return name;
	}

	public AppAction getKind() {
		return kind;
	}

	/** Same as {@link #getKind()}. */
	public AppAction getType() {
		return kind;
	}

	/** What kind of task this is and how it describes itself. */
	public Descriptor getDescriptor() {
		return descriptor;
	}

	/** The shell dialogs of the task open over: the tab's, else the main window's. */
	public Shell getShell() {
		// A disposed shell is skipped, for example after the tab's window was closed.
		if (shell != null && !shell.isDisposed()) {
			return shell;
		}
		// Next comes the shell of the window that holds the tab item, while that item is alive.
		if (progressHandler != null && progressHandler.getTabItem() != null && !progressHandler.getTabItem().isDisposed()) {
			return progressHandler.getTabItem().getParent().getShell();
		}
		return AppWindow.getShell();
	}

	/** Points the task's dialogs at another shell (the tab moved to another window). */
	public void setShell(Shell shell) {
		this.shell = shell;
	}

	/** Same as {@link #setShell(Shell)}. */
	public void attachShell(Shell shell) {
		setShell(shell);
	}

	/** Same as {@link #setShell(Shell)}. */
	public void updateShell(Shell shell) {
		setShell(shell);
	}

	public void setProblems(Supplier problems) {
		// Null restores the empty list, so messages() can always call get() on the supplier.
		this.problems = problems != null ? problems : Collections::emptyList;
	}

	public void setRunConfirmation(Supplier runConfirmation) {
		this.runConfirmation = runConfirmation;
	}

	public void setOnRunSelected(Runnable onRunSelected) {
		this.onRunSelected = onRunSelected;
	}

	public void setRunSelectedConfirmation(Supplier runSelectedConfirmation) {
		this.runSelectedConfirmation = runSelectedConfirmation;
	}

	public void setSelectionProblems(Supplier selectionProblems) {
		// Null falls back to the empty list in the same way as setProblems.
		this.selectionProblems = selectionProblems != null ? selectionProblems : Collections::emptyList;
	}

	public void setOnExport(Runnable onExport) {
		this.onExport = onExport;
	}

	public void setOnImport(Supplier onImport) {
		this.onImport = onImport;
	}

	public void setSelectionFactory(Function selectionFactory) {
		this.selectionFactory = selectionFactory;
	}

	public void setCloseCheck(Function closeCheck) {
		this.closeCheck = closeCheck;
	}

	/** True when the tab opens files of its own ("Open from disk" then goes to the tab). */
	public boolean hasImport() {
		return onImport != null;
	}

	/** The messages of what keeps the task from running; empty when it can run. */
	public List<String> getProblems() {
		return messages(problems);
	}

	/** The messages of what keeps the selected units from running; empty when they can run. */
	public List<String> getSelectionProblems() {
		return messages(selectionProblems);
	}

	/**
	 * Copies the supplier's list as strings and drops null entries; any result that is not a List
	 * gives an empty list, which means "no problems". Example: ["No source", null] gives ["No
	 * source"].
	 */
	private static List<String> messages(Supplier source) {
		List<String> result = new ArrayList<>();
		Object value = source.get();
		if (value instanceof List) {
			for (Object problem : (List<?>) value) {
				if (problem != null) {
					result.add(problem.toString());
				}
			}
		}
		return result;
	}

	/** The units the task consists of, as the tab lists them. */
	public List getItems() {
		// A List result is returned as it is; anything else gives a new empty list, so callers
		// never get null.
		Object items = itemsSupplier != null ? itemsSupplier.get() : null;
		return items instanceof List ? (List) items : new ArrayList<>();
	}

	public boolean isEnabled() {
		return test(enabledCheck, true);
	}

	public boolean isDirty() {
		return test(isDirty, false);
	}

	public boolean canRun() {
		return test(canRun, true);
	}

	public boolean canSave() {
		return test(canSave, true);
	}

	public boolean canClose() {
		return test(canClose, true);
	}

	/**
	 * Whether the tab may close now; a forced close (e.g. the window closing) may skip prompts.
	 */
	public boolean canClose(boolean forced) {
		// The close check can only refuse. A false result stops the close, while true, null or any
		// other value falls through to canClose(), which can still refuse.
		if (closeCheck != null) {
			Object value = closeCheck.apply(forced);
			if (value instanceof Boolean && !(Boolean) value) {
				return false;
			}
		}
		return canClose();
	}

	/**
	 * Runs the task as the tab shows it. Nothing runs while the tab says it cannot, or while it
	 * reports problems (they are shown to the user).
	 *
	 * @return true when the run was started
	 */
	public boolean run() {
		// A tab that cannot run is refused silently; problems are shown in an error box instead.
		if (!canRun()) {
			return false;
		}
		// The check for problems comes first, so the user is never asked to confirm a run that
		// would be refused; an unset confirmation counts as yes.
		if (!reportProblems(getProblems()) || !test(runConfirmation, true)) {
			return false;
		}
		// Returns true even when no onRun callback is set.
		if (onRun != null) {
			onRun.run();
		}
		return true;
	}

	/**
	 * Runs only the units selected in the tab, after the same checks as {@link #run()}.
	 *
	 * @return true when the run was started
	 */
	public boolean runSelected() {
		// Without a runner for the selection, this returns false before any check or dialog. The
		// general canRun() still applies to a selection run.
		if (onRunSelected == null || !canRun()) {
			return false;
		}
		if (!reportProblems(getSelectionProblems()) || !test(runSelectedConfirmation, true)) {
			return false;
		}
		onRunSelected.run();
		return true;
	}

	/** Shows the problems, if any; true when there are none. */
	private boolean reportProblems(List<String> found) {
		if (found.isEmpty()) {
			return true;
		}
		// Lists each problem on its own line under the fixed heading.
		MessageBoxes.showError(getShell(), "Cannot run the task",
				"You must correct the following issues before proceeding:\n\n" + String.join("\n", found));
		return false;
	}

	/**
	 * Saves the task (a schedule belongs to a saved task; unsaved changes of a saved task are saved
	 * or left as the user chooses), then opens the tasks tab, where the saved tasks are scheduled.
	 */
	public void schedule() {
		// A task that was never saved must be saved first; save(false) asks for a name only when
		// there is none. A cancelled or failed save stops here.
		if (taskId == null) {
			if (!save(false)) {
				return;
			}
		} else if (isDirty()) {
			// Only a saved task with unsaved changes gets the prompt; a clean saved task goes
			// straight to the tasks tab.
			UnsavedChangesDialog dialog = new UnsavedChangesDialog(getShell(), getName());
			// Cancelling stops, and so does a failed save after "save and continue". Any other
			// choice confirmed with OK goes on and leaves the saved task unchanged.
			if (dialog.open() != Window.OK
					|| dialog.continueAction == ContinueAction.SaveAndContinue && !save(false)) {
				return;
			}
		}
		AppWindow.getInstance().openTasks();
	}

	/**
	 * Writes the task to a file the user picks: the tab's own export when it has one, else the
	 * task as a task file (the XML the registry keeps).
	 */
	public void saveToDisk() {
		// The tab's own export replaces the whole task file path; no task is built.
		if (onExport != null) {
			onExport.run();
			return;
		}
		if (actionHandler == null) {
			return;
		}
		// The name falls back to the description, then to "task". Example: an unsaved tab
		// described as "Export" is built as "Export" and offered as "Export.xml".
		String taskName = name != null ? name : descriptor.getDescription();
		Object built = actionHandler.apply(taskName != null ? taskName : "task", false);
		// The mapper sees only a non-null build, as in save().
		if (mapper != null && built != null) {
			built = mapper.apply(built);
		}
		// Covers a null result as well as one of another type.
		if (!(built instanceof Task)) {
			MessageBoxes.showError(getShell(), "Save to disk", "The task could not be created.");
			return;
		}
		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		dialog.setText("Save task to disk");
		dialog.setFilterExtensions(new String[] { "*.xml", "*.*" });
		dialog.setFileName((taskName != null ? taskName : "task") + ".xml");
		// The dialog asks the user to confirm before it overwrites an existing file.
		dialog.setOverwrite(true);
		String file = dialog.open();
		// A null path means the user cancelled, so nothing is written.
		if (file == null) {
			return;
		}
		try {
			// Writes the registry's XML form of the task and leaves the registry, taskId and name
			// untouched. RuntimeException is caught too, for example a path that Path.of rejects.
			Files.writeString(Path.of(file), TaskRegistry.toXml((Task) built), StandardCharsets.UTF_8);
		} catch (IOException | RuntimeException e) {
			Logger.error(e, "Could not write the task to {}", file);
			MessageBoxes.showError(getShell(), "Save to disk", "The task could not be written to " + file + ".", e);
		}
	}

	/**
	 * The tab's own "open from disk".
	 *
	 * @return true when the tab loaded something
	 */
	public boolean importFromDisk() {
		// Also false when the tab's import returns something that is not a Boolean.
		return onImport != null && test(onImport, false);
	}

	/**
	 * Saves the tab's settings as a task. The name is asked for when the task has none yet or
	 * when it is saved as a new task; otherwise the saved task is replaced.
	 *
	 * @param asNew true to save a new task (save as), false to replace the saved one
	 * @return true when the task was saved
	 */
	public boolean save(boolean asNew) {
		// Refuses silently, with no dialog and no onCancel.
		if (!canSave() || actionHandler == null) {
			return false;
		}
		String taskName = name;
		// The current name is prefilled for a save-as; a blank name counts as none.
		if (asNew || taskName == null || taskName.isBlank()) {
			taskName = askName(taskName);
			// A cancelled prompt ends the save and tells the tab through onCancel.
			if (taskName == null) {
				if (onCancel != null) {
					onCancel.run();
				}
				return false;
			}
		}
		// Example: the first save has taskId null, so newTask is true; a later save(false) has
		// taskId set, so newTask is false and the id below makes the registry replace that task.
		boolean newTask = asNew || taskId == null;
		Object built = actionHandler.apply(taskName, newTask);
		if (mapper != null && built != null) {
			built = mapper.apply(built);
		}
		if (!(built instanceof Task)) {
			MessageBoxes.showError(getShell(), "Save task", "The task could not be created.");
			return false;
		}
		Task task = (Task) built;
		// The chosen name overrides whatever name the factory gave the task.
		task.setName(taskName);
		// Only a replacement takes the model's id; a new task keeps the id the factory gave it.
		if (!newTask) {
			task.setId(taskId);
		}
		// The factory's parent wins; the model's parent only fills a gap.
		if (task.getParentId() == null) {
			task.setParentId(parentId);
		}
		try {
			// When the registry fails, the model's id and name stay as they were, so the next save
			// behaves the same way.
			TaskRegistry.getInstance().save(task);
		} catch (IOException | RuntimeException e) {
			Logger.error(e, "Could not save the task {}", taskName);
			MessageBoxes.showError(getShell(), "Save task", "The task could not be saved.", e);
			return false;
		}
		// Adopting the saved id and name makes later save(false) calls replace this task without a
		// prompt. After a save-as, the model follows the new copy.
		taskId = task.getId();
		name = task.getName();
		if (onSave != null) {
			onSave.run();
		}
		if (consumer != null) {
			consumer.accept(task);
		}
		return true;
	}

	/**
	 * Saves the units selected in the tab as a new task under a name the user gives.
	 *
	 * @return true when the task was saved
	 */
	public boolean saveSelection() {
		// Always asks for a name and always creates a new task. The model's taskId and name stay
		// unchanged, and neither onSave nor the consumer is called.
		if (selectionFactory == null) {
			return false;
		}
		String taskName = askName(null);
		if (taskName == null) {
			return false;
		}
		// The mapper is not applied here, unlike save().
		Object built = selectionFactory.apply(taskName);
		if (!(built instanceof Task)) {
			MessageBoxes.showError(getShell(), "Save task", "The task could not be created.");
			return false;
		}
		Task task = (Task) built;
		task.setName(taskName);
		if (task.getParentId() == null) {
			task.setParentId(parentId);
		}
		try {
			TaskRegistry.getInstance().save(task);
			return true;
		} catch (IOException | RuntimeException e) {
			Logger.error(e, "Could not save the task {}", taskName);
			MessageBoxes.showError(getShell(), "Save task", "The task could not be saved.", e);
			return false;
		}
	}

	/** Drops the tab's unsaved changes (the tab decides what that means). */
	public void discard() {
		if (onDiscard != null) {
			onDiscard.run();
		}
	}

	/** Tells the tab that it is being closed. */
	public void close() {
		if (onClose != null) {
			onClose.run();
		}
	}

	/** Asks for a task name that the validator accepts; null when the user cancels. */
	private String askName(String initial) {
		// The dialog keeps OK disabled while this returns a message. A blank name is refused, and
		// the validator refuses only by returning exactly Boolean.FALSE; null or any other result
		// accepts the name.
		InputDialog dialog = new InputDialog(getShell(), "Save task", "Task name:", initial == null ? "" : initial, value -> {
			if (value == null || value.isBlank()) {
				return "Enter a name";
			}
			if (validator != null && Boolean.FALSE.equals(validator.apply(value))) {
				return "This name cannot be used";
			}
			return null;
		});
		if (dialog.open() != Window.OK) {
			return null;
		}
		// The validator saw the untrimmed text. Example: " Nightly " is checked as typed and
		// returned as "Nightly".
		return dialog.getValue().trim();
	}

	/**
	 * Example: a supplier returning Boolean.FALSE gives false; one returning null or a String
	 * gives the fallback, as does a null supplier.
	 */
	private static boolean test(Supplier check, boolean fallback) {
		Object value = check != null ? check.get() : null;
		return value instanceof Boolean ? (Boolean) value : fallback;
	}

	/** The kind of a task model and its description, as the tool bar and prompts show it. */
	public final class Descriptor {

		private Descriptor() {
		}

		public AppAction getType() {
			return kind;
		}

		/** What the tab describes the task as (used where the task has no name yet), or null. */
		public String getDescription() {
			Object value = descriptionSupplier != null ? descriptionSupplier.get() : null;
			return value != null ? value.toString() : null;
		}

		/** The title the tab gives the task, or the description when it gives none. */
		public String getTitle() {
			Object value = titleSupplier != null ? titleSupplier.get() : null;
			// When the tab gives no title, the description is used, and that can be null as well.
			return value != null ? value.toString() : getDescription();
		}
	}
}
