/*
 * Lists a folder's items lazily. The first call to getChildren, hasChildren or getItemCount runs
 * refresh, which asks the subclass's loadItems for the items and keeps a copy until the next
 * refresh.
 */
package app.connections.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import t3.sharing.ShareType;

/**
 * A folder node of a resource tree; it holds resources and other folders.
 */
public abstract class ResourceFolder extends FolderBase {

	/** The folder's title, when it was built with one. */
	private String title;

	/** The kind of resource the folder holds, when it was built with one. */
	private ShareType shareType;

	/** The items listed by {@link #loadItems()}; null until first loaded. */
	private List children;

	protected ResourceFolder(TreeNode parent) {
		super(parent);
	}

	/** A top-level folder with a fixed title, holding resources of one kind. */
	protected ResourceFolder(String title, ShareType type) {
		// The cast picks the TreeNode constructor, because a bare null would match both FolderBase
		// constructors.
		super((TreeNode) null);
		this.title = title;
		this.shareType = type;
	}

	/** The folder's items; none by default. */
	protected List loadItems() {
		return new ArrayList();
	}

	/** Lists the items again. */
	@Override
	public void refresh() {
		// The items are copied into an ArrayList so the kept list can be changed even when
		// loadItems returns an immutable list, as List.of and Stream.toList do.
		children = new ArrayList(loadItems());
	}

	@Override
	public String getName() {
		// This is null for a folder built with only a parent, unless a subclass overrides getName.
		return title;
	}

	@Override
	public boolean hasChildren() {
		return !getChildren().isEmpty();
	}

	@Override
	public Collection getChildren() {
		if (children == null) {
			refresh();
		}
		return children;
	}

	/** The number of items in the folder. */
	public int getItemCount() {
		return getChildren().size();
	}

	/** A folder's children are listed by the tree itself, so it counts as loaded. */
	@Override
	public boolean isLoaded() {
		return true;
	}
}
