/*
 * Base tree content provider that ignores the input object: the top level is whatever subclasses
 * put in roots. Only TreeNode elements have children or a parent, and any other element is a leaf
 * without a parent.
 */
package app.connections.tree;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * The content of a tree of resources that can be shared: its top-level rows are {@link #roots},
 * and a {@link TreeNode} row lists its node's children.
 */
public abstract class AbstractShareContentProvider implements ITreeContentProvider {

	protected final List<Object> roots = new ArrayList<>();

	@Override
	public Object[] getElements(Object input) {
		return roots.toArray();
	}

	@Override
	public Object[] getChildren(Object element) {
		return element instanceof TreeNode node ? node.getChildren().toArray() : new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		return element instanceof TreeNode node ? node.getParent() : null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return element instanceof TreeNode node && node.hasChildren();
	}
}
