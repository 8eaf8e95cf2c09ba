package app.connections.tree;

/**
 * A folder node of a resource tree; it holds resources and other folders.
 */
public abstract class ResourceFolder extends TreeNode {

	protected ResourceFolder(TreeNode parent) {
		super(parent);
	}

	/** A folder's children are listed by the tree itself, so it counts as loaded. */
	@Override
	public boolean isLoaded() {
		return true;
	}
}
