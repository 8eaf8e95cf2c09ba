/*
 * Hides tree elements whose DocumentEventListener reports isSelectable false, but only while the
 * owning SchemaSourceView has enabledOnly set; otherwise every element passes.
 */
package t3.eldanex.gui.p.reschema;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import dbdoc.utils.document.DocumentEventListener;

class EnabledDocumentFilter extends ViewerFilter {

	final SchemaSourceView view;

	EnabledDocumentFilter(SchemaSourceView view) {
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
