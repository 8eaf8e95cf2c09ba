/*
 * Feeds a JFace tree with DocumentEventListener fields. It shows them either as a hierarchy or,
 * when flat, as one list of every node in pre-order, with no parents or children. Any element that
 * is not a field is always a leaf.
 */
package app.utils.docsview;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

import dbdoc.utils.document.DocumentEventListener;

/**
 * Tree content of document fields. The input is a collection of fields (or a single field); a
 * flat provider lists every field, nested ones included, at the top level without hierarchy.
 */
public class ItemContentProvider implements ITreeContentProvider {

	/**
	 * The provider caches nothing, so a change of this flag shows at the viewer's next refresh.
	 */
	private boolean flat;

	public void setFlat(boolean flat) {
		this.flat = flat;
	}

	public boolean isFlat() {
		return flat;
	}

	@Override
	public Object[] getElements(Object input) {
		List<Object> roots = new ArrayList<>();
		// Accepts a Collection, an array or a single object. A null input gives no elements.
		if (input instanceof Collection) {
			roots.addAll((Collection<?>) input);
		} else if (input instanceof Object[]) {
			for (Object o : (Object[]) input) {
				roots.add(o);
			}
		} else if (input != null) {
			roots.add(input);
		}
		if (!flat) {
			return roots.toArray();
		}
		List<Object> all = new ArrayList<>();
		for (Object root : roots) {
			// A field root is replaced by its whole pre-order listing. Any other root is kept as a
			// single entry.
			if (root instanceof DocumentEventListener) {
				all.addAll(((DocumentEventListener) root).getPreOrderNodes());
			} else {
				all.add(root);
			}
		}
		return all.toArray();
	}

	@Override
	public Object[] getChildren(Object parent) {
		// Flat mode has no hierarchy, so no element has children or a parent there.
		if (flat || !(parent instanceof DocumentEventListener)) {
			return new Object[0];
		}
		return ((DocumentEventListener) parent).getChildren().toArray();
	}

	@Override
	public Object getParent(Object element) {
		if (flat || !(element instanceof DocumentEventListener)) {
			return null;
		}
		return ((DocumentEventListener) element).getParent();
	}

	@Override
	public boolean hasChildren(Object element) {
		return !flat && element instanceof DocumentEventListener
				&& ((DocumentEventListener) element).hasChildren();
	}
}
