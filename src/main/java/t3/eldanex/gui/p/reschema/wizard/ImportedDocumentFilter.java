/*
 * Filter for FieldTreePage: while the page's importedOnly flag is set, it keeps only elements
 * whose DocumentEventListener reports isSelectable; otherwise every element passes.
 */
package t3.eldanex.gui.p.reschema.wizard;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import dbdoc.utils.document.DocumentEventListener;

class ImportedDocumentFilter extends ViewerFilter {

	final FieldTreePage page;

	ImportedDocumentFilter(FieldTreePage page) {
		this.page = page;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (this.page.importedOnly) {
			return ((DocumentEventListener)element).isSelectable();
		} else {
			return true;
		}
	}
}
