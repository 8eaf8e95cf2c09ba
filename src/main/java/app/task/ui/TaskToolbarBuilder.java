/*
 * Collects the options for a task tab's tool bar and hands them all to the TaskToolBar constructor
 * in create(). The builder can be reused: create() copies the entry lists, so entries added to the
 * builder later do not change a bar already built. build() only returns the same builder and
 * checks nothing.
 */
package app.task.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * Builds the {@link TaskToolBar} of a task tab: load, save, save as, schedule and run items, plus
 * optional extra entries. Every setter returns this; {@link #build()} does too, so both
 * {@code new TaskToolbarBuilder().defaults().create(parent, style, model)} and
 * {@code new TaskToolbarBuilder().withLabel("Run all units").build().create(parent, style, model)} work.
 */
public class TaskToolbarBuilder {

	private boolean openTask = true;

	private String runLabel = "Run";

	private boolean runSelection = false;

	private String selectionLabel = "Run selection";

	/**
	 * Kept in the order they were added, and passed to the bar in that order.
	 */
	private final List<MenuEntry> menuEntries = new ArrayList<>();

	private final List<MenuEntry> toolEntries = new ArrayList<>();

	private boolean openAndSaveAs = false;

	private boolean spareItemEnabled = false;

	/** The usual tool bar: load task, save, save as, schedule and "Run". */
	public TaskToolbarBuilder defaults() {
		// Leaves the extra entries and the selection label as they are; only the flags and the run
		// label are reset.
		openTask = true;
		runLabel = "Run";
		runSelection = false;
		openAndSaveAs = false;
		return this;
	}

	/** The text of the run item. */
	public TaskToolbarBuilder withLabel(String runLabel) {
		this.runLabel = runLabel;
		return this;
	}

	/** Adds a "run selection" item with this text. */
	public TaskToolbarBuilder withSelectionRun(String selectionLabel) {
		// The label is stored even when null; nothing here checks it.
		this.runSelection = true;
		this.selectionLabel = selectionLabel;
		return this;
	}

	/** Whether the "Load task" item is shown. */
	public TaskToolbarBuilder withLoadItem(boolean openTask) {
		this.openTask = openTask;
		return this;
	}

	/** Adds "Open from disk" and the save drop-down with "Save to disk". */
	public TaskToolbarBuilder withDiskItems(boolean openAndSaveAs) {
		this.openAndSaveAs = openAndSaveAs;
		return this;
	}

	/** Adds an item before the task items. */
	public TaskToolbarBuilder withMenuEntry(MenuEntry entry) {
		menuEntries.add(entry);
		return this;
	}

	/** Adds an item after the run items. */
	public TaskToolbarBuilder withToolEntry(MenuEntry entry) {
		toolEntries.add(entry);
		return this;
	}

	public TaskToolbarBuilder build() {
		return this;
	}

	/** Creates the tool bar in the parent for the given task model. */
	public TaskToolBar create(Composite parent, int style, TaskModel model) {
		// Copies of the lists, so one builder can create several bars without them sharing
		// entries.
		return new TaskToolBar(parent, style, model, openTask, runLabel, runSelection, selectionLabel,
				new ArrayList<>(menuEntries), new ArrayList<>(toolEntries), openAndSaveAs, spareItemEnabled);
	}
}
