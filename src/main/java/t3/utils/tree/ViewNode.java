package t3.utils.tree;

/**
 * A view under a database's Views node, with the collection or view it reads from.
 */
public class ViewNode extends UserNode implements ViewRef {

	private final String viewOn;

	public ViewNode(TreeNode parent, String name, String viewOn) {
		super(parent, name);
		this.viewOn = viewOn;
	}

	public String getViewName() {
		return name;
	}

	public String getCollectionName() {
		return name;
	}

	/** The source collection or view the view is defined on, or null when unknown. */
	public String getViewOn() {
		return viewOn;
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}
}
