/*
 * Shows a task as a row. A folder task lists the tasks whose parent it is, read from the task
 * registry the first time its children are asked for.
 */
package app.connections.tree;

import java.util.Collection;
import java.util.List;

import app.task.Task;
import t3.utils.gui.icons.IconName;

/**
 * A task, or a folder of tasks (a loaded node, which lists its tasks).
 */
public class ModelOwner extends TreeNode implements Visitable {

	private final Task task;

	/**
	 * Null until the first getChildren or refresh; each refresh replaces it with a new list.
	 */
	private List<ModelOwner> children;

	public ModelOwner(TreeNode parent, Task task) {
		super(parent);
		this.task = task;
	}

	public Task getOwnerId() {
		return task;
	}

	@Override
	public boolean isExpandable() {
		return task.isFolder();
	}

	@Override
	public boolean isLoaded() {
		return task.isFolder();
	}

	@Override
	public void refresh() {
		// A non-folder task always gets an empty list, so hasChildren is false for it.
		children = task.isFolder() ? TaskFolderNode.tasksIn(this, task) : List.of();
	}

	@Override
	public String getName() {
		return task.getName();
	}

	@Override
	public IconName getIcon() {
		return task.isFolder() ? IconName.LocalFolder : IconName.OpenTask;
	}

	@Override
	public boolean hasChildren() {
		return !getChildren().isEmpty();
	}

	@Override
	public Collection<TreeNode> getChildren() {
		if (children == null) {
			refresh();
		}
		// The raw cast lets the List<ModelOwner> be returned as a Collection<TreeNode>.
		return (Collection) children;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
