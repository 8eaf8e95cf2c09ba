/*
 * Label provider for FieldTreePage columns: a DocumentEventListener is labelled with its name, and
 * any other element gets an empty string.
 */
package t3.eldanex.gui.p.reschema.wizard;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import dbdoc.utils.document.DocumentEventListener;

class DocumentNameLabelProvider extends ColumnLabelProvider {

	final FieldTreePage page;

	DocumentNameLabelProvider(FieldTreePage page) {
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
