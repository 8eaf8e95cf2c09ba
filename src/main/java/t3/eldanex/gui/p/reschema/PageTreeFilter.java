/*
 * Hides tree elements whose DocumentEventListener reports isSelectable false while the
 * DocumentTreeView's enabledOnly flag is set; otherwise every element is kept.
 */
package t3.eldanex.gui.p.reschema;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import dbdoc.utils.document.DocumentEventListener;

class PageTreeFilter extends ViewerFilter {

	final DocumentTreeView view;

	PageTreeFilter(DocumentTreeView view) {
		this.view = view;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (this.view.enabledOnly) {
			return ((DocumentEventListener)element).isSelectable();
		} else {
			return true;
		}
	}
}
