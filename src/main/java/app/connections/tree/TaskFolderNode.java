/*
 * Lists tasks from the task registry. The folder shows the tasks that have no parent id, and
 * tasksIn gives the tasks under a given folder task, which task rows use for their children.
 */
package app.connections.tree;

import java.util.List;
import java.util.Objects;

import app.task.Task;
import app.task.TaskRegistry;
import t3.utils.gui.icons.IconName;

/**
 * The user's tasks: one row per task or folder of tasks at the top level.
 */
public class TaskFolderNode extends ResourceFolder implements Visitable {

	public TaskFolderNode(ResourceFolder parent) {
		super(parent);
	}

	@Override
	protected List loadItems() {
		// Each load makes new rows. The list is immutable, but refresh copies it.
		return TaskRegistry.getInstance().getTasks().stream().filter(t -> t.getParentId() == null)
				.map(t -> new ModelOwner(this, t)).toList();
	}

	/** The tasks directly in the folder {@code parent}. */
	static List<ModelOwner> tasksIn(TreeNode node, Task parent) {
		// Objects.equals compares the ids without failing when either one is null.
		return TaskRegistry.getInstance().getTasks().stream().filter(t -> Objects.equals(t.getParentId(), parent.getId()))
				.map(t -> new ModelOwner(node, t)).toList();
	}

	@Override
	public String getName() {
		return "Tasks (" + getItemCount() + ")";
	}

	@Override
	public IconName getIcon() {
		return IconName.Tasks;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
