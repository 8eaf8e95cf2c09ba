/*
 * A tree folder node: a task that does no work, has no kind, and is grouped under by other tasks
 * through their parent id. hasChildren scans every registered task, so its cost grows with the
 * number of saved tasks.
 */
package app.task;

import app.task.ui.AppAction;

/**
 * A folder of the tasks tree: groups tasks (and other folders) whose parent id is its id. It does
 * no work and has no kind.
 */
public class TaskFolder extends Task {

	public TaskFolder(String name) {
		super(name);
	}

	@Override
	protected void execute() {
		// A folder does no work.
	}

	/** Folders are no kind of task: null. */
	@Override
	public AppAction getType() {
		return null;
	}

	@Override
	public boolean isFolder() {
		return true;
	}

	@Override
	public boolean isTreeFolder() {
		return true;
	}

	/** True when a saved task or folder sits in this folder. */
	@Override
	public boolean hasChildren() {
		return TaskRegistry.getInstance().getTasks().stream().anyMatch(task -> getId().equals(task.getParentId()));
	}
}
