package t3.utils.model;

/**
 * A node that brings datasets into scope through its join, for its child node.
 */
public class TableViewController implements PlaceholderPanel {

	private final DatasetJoin join;

	private final PlaceholderPanel child;

	public TableViewController(DatasetJoin join, PlaceholderPanel child) {
		this.join = join;
		this.child = child;
	}

	public DatasetJoin getJoin() {
		return join;
	}

	public PlaceholderPanel getChild() {
		return child;
	}
}
