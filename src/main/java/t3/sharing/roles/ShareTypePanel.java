/*
 * Fills the inherited check-box viewer with one kind of the user's resources through Content, then
 * reads back the checked ones. Checking a row expands it, checks its whole subtree and then
 * unchecks anything isShareable rejects, so the check marks and getSelectedResources agree.
 * MongoDB folders load their children lazily through Folder, which nodes builds from the
 * connection registry.
 */
package t3.sharing.roles;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Composite;

import app.connections.tree.AbstractShareContentProvider;
import app.connections.tree.ConnectionNodeBase;
import app.connections.tree.ResourceFolder;
import app.connections.tree.SharedConnectionNode;
import app.connections.tree.TreeNode;
import app.utils.connman.ConnectionFolder;
import app.utils.connman.ConnectionHandle;
import app.utils.connman.ConnectionRegistry;
import t3.sharing.ShareType;
import t3.sharing.SharedResource;
import t3.eldanex.gui.store.BookmarkStore;
import t3.sqlnosql.connections.SqlConnectionStore;
import t3.utils.gui.icons.IconName;
import t3.utils.query.QueryModel;

/**
 * The user's own resources of one kind, each with a check box: the ones checked are copied into
 * the shared folder. MongoDB connections come from the connection store, in their folders; SQL
 * connections from theirs; saved queries from the saved-queries store; tasks list nothing, as a
 * shared resource carries no task. Only what may
 * be shared can be checked, and checking a folder checks what may be shared in it.
 */
public class ShareTypePanel extends PermissionResolver {

	public ShareTypePanel(Composite parent, ShareType type) {
		super(parent, type, new Content(type));
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Tree nodes (folders and MongoDB connections) supply their own names; every other
				// row is a SharedResource.
				return element instanceof TreeNode node ? node.getName() : ((SharedResource) element).getName();
			}
		});
		viewer.addCheckStateListener(e -> {
			// The row is expanded first so that all its descendants exist and show their new state
			// when the subtree is checked.
			viewer.expandToLevel(e.getElement(), CheckboxTreeViewer.ALL_LEVELS);
			viewer.setSubtreeChecked(e.getElement(), e.getChecked());
			// Must run after setSubtreeChecked, which checks everything; otherwise unshareable
			// rows would stay checked.
			uncheckUnshareable(e.getElement());
		});
		viewer.setInput(type);
	}

	private void uncheckUnshareable(Object element) {
		if (!isShareable(element)) {
			viewer.setChecked(element, false);
		}
		// Recurses through the content provider's children, so every level below the element is
		// visited.
		for (Object child : ((Content) viewer.getContentProvider()).getChildren(element)) {
			uncheckUnshareable(child);
		}
	}

	/** The checked resources by id. */
	public Map<UUID, SharedResource> getSelectedResources() {
		Map<UUID, SharedResource> selected = new LinkedHashMap<>();
		for (Object checked : viewer.getCheckedElements()) {
			// MongoDB connection nodes become resources built from their info; SQL connections and
			// queries already are resources; folders give null and are skipped.
			SharedResource resource = checked instanceof ConnectionNodeBase node ? SharedResource.of(node.getInfo())
					: checked instanceof SharedResource r ? r : null;
			// isShareable is checked again, so a row that got checked some other way is still left
			// out.
			if (resource != null && isShareable(checked)) {
				// Keyed by id in check order, so a resource met twice is kept only once.
				selected.put(resource.getId(), resource);
			}
		}
		return selected;
	}

	/** The rows: MongoDB connections in their folders, SQL connections and saved queries as lists. */
	private static final class Content extends AbstractShareContentProvider {

		Content(ShareType type) {
			// Any other type, tasks included, leaves the roots empty.
			if (type == ShareType.MONGODB_CONNECTION) {
				// Only top-level items are added here; folders fill in their contents as they
				// load.
				roots.addAll(nodes(null, null));
			} else if (type == ShareType.SQL_CONNECTION) {
				SqlConnectionStore.getInstance().getConnections().forEach(sql -> roots.add(SharedResource.of(sql)));
			} else if (type == ShareType.BOOKMARK) {
				// Only the store's QueryModel items become rows; all other items are skipped.
				BookmarkStore.INSTANCE.getItems().stream().filter(QueryModel.class::isInstance)
						.forEach(query -> roots.add(SharedResource.of((QueryModel) query)));
			}
		}
	}

	private static List<TreeNode> nodes(UUID folderId, TreeNode parent) {
		return ConnectionRegistry.getInstance().getChildren(folderId).stream()
				.map(h -> h instanceof ConnectionFolder f ? new Folder(f, parent) : (TreeNode) new SharedConnectionNode(h.getInfo(), parent))
				.toList();
	}

	/** A folder of saved connections. */
	private static final class Folder extends ResourceFolder {

		private final ConnectionHandle folder;

		Folder(ConnectionHandle folder, TreeNode parent) {
			super(parent);
			this.folder = folder;
		}

		@Override
		protected List loadItems() {
			// Loads this folder's children with this node as their parent.
			return nodes(folder.getId(), this);
		}

		@Override
		public String getName() {
			return folder.getName();
		}

		@Override
		public IconName getIcon() {
			return IconName.LocalFolder;
		}
	}
}
