/*
 * Supplies a fixed-text child node that only reports the parent and label it was built with; it
 * defines no behaviour beyond those two getters.
 */
package t3.utils.tree;

/**
 * A stand-in child shown while the real children of a node are being read, or to say that there
 * are none (e.g. "Loading..." or "No collections"). Opening it does nothing.
 */
public class PlaceholderNode extends TreeNode {

	private final TreeNode parent;
	private final String text;

	public PlaceholderNode(TreeNode parent, String text) {
		this.parent = parent;
		this.text = text;
	}

	@Override
	public TreeNode getParent() {
		return parent;
	}

	@Override
	public String getName() {
		return text;
	}
}
