/*
 * Column label provider for FieldTreePage; it shows a DocumentEventListener's name and an empty
 * string for every other kind of element.
 */
package t3.eldanex.gui.p.reschema.wizard;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import dbdoc.utils.document.DocumentEventListener;

class DocumentLabelProvider extends ColumnLabelProvider {

	final FieldTreePage page;

	DocumentLabelProvider(FieldTreePage page) {
		this.page = page;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof DocumentEventListener) {
			return ((DocumentEventListener)element).getName();
		} else {
			return "";
		}
	}
}
