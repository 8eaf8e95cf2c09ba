/*
 * Wraps a JFace TreeViewer for TreeNode elements; both constructors turn on hash lookup, and the
 * selection helper filters out anything that is not a node.
 */
package t3.utils.tree;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

/**
 * The viewer of a connection tree: a TreeViewer whose elements are {@link TreeNode}s.
 */
public class NodeTreeViewer extends TreeViewer {

	public NodeTreeViewer(Tree tree) {
		super(tree);
		setUseHashlookup(true);
	}

	public NodeTreeViewer(Composite parent, int style) {
		super(parent, style);
		setUseHashlookup(true);
	}

	/** The node of the first selected item, or null. */
	public TreeNode getFirstSelectedNode() {
		Object first = getStructuredSelection().getFirstElement();
		// A selection whose first element is of another type gives null, as an empty selection
		// does.
		return first instanceof TreeNode ? (TreeNode) first : null;
	}
}
