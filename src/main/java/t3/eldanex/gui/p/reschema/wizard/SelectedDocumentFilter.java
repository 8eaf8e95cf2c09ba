/*
 * Filter for FieldTreePage that, while the page's selectedOnly flag is set, keeps only elements
 * whose DocumentEventListener reports isSelectable; otherwise every element passes.
 */
package t3.eldanex.gui.p.reschema.wizard;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import dbdoc.utils.document.DocumentEventListener;

class SelectedDocumentFilter extends ViewerFilter {

	final FieldTreePage page;

	SelectedDocumentFilter(FieldTreePage page) {
		this.page = page;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (this.page.selectedOnly) {
			return ((DocumentEventListener)element).isSelectable();
		} else {
			return true;
		}
	}
}
