/*
 * The top-level root of the user's own resources. Each load makes fresh saved-queries, tasks,
 * connections and SQL connections folders, in that order.
 */
package app.connections.tree;

import java.util.List;

import t3.utils.gui.icons.IconName;

/**
 * The root of the user's own resources: their saved queries, tasks, connections and SQL connections.
 */
public class SharedRoot extends ResourceFolder implements RootNode {

	public SharedRoot() {
		// This root has no share type.
		super("My resources", null);
	}

	@Override
	protected List loadItems() {
		return List.of(new SavedQueriesFolder(this), new TaskFolderNode(this), new ConnectionsFolder(this), new SqlConnectionsFolder(this));
	}

	@Override
	public boolean isLocal() {
		return true;
	}

	@Override
	public IconName getIcon() {
		return IconName.LocalFolder;
	}
}
