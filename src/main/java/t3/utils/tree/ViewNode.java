/*
 * Holds a view's name and the source it reads from, as listed by the server; getViewName and
 * getCollectionName both give the view's own name, and getDefinition wraps the source in a new
 * Definition on each call.
 */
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

	/** The view's definition as far as the tree knows it. */
	public Definition getDefinition() {
		return new Definition(viewOn);
	}

	/** What a view is defined on. */
	public static final class Definition {

		/** The collection or view the view reads from, or null when unknown. */
		public final String source;

		Definition(String source) {
			this.source = source;
		}
	}

	@Override
	public boolean isReadOnly() {
		// Views always report read-only, whatever the inherited UserNode setting.
		return true;
	}
}
