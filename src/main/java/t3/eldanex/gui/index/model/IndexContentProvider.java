/*
 * Feeds a tree viewer. The input array gives the top-level rows, and each IndexModel expands into
 * the key field rows built from its IndexEditor.
 */
package t3.eldanex.gui.index.model;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Content of the index manager's tree: the indexes, each with its key fields as child rows.
 */
public class IndexContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object input) {
		// Any input other than an array, null included, gives an empty tree.
		return input instanceof Object[] ? (Object[]) input : new Object[0];
	}

	@Override
	public Object[] getChildren(Object parent) {
		// getFields builds a new tree on each call, so every expansion produces fresh row objects.
		return parent instanceof IndexModel ? ((IndexModel) parent).getIndexInfo().getFields().getFieldList().toArray()
				: new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// Checks the key document directly, so no rows are built just to decide whether to show an
		// expander.
		return element instanceof IndexModel && !((IndexModel) element).getIndexInfo().getKeys().isEmpty();
	}
}
