/*
 * Shows each node's name in the field column of the text options table, and an empty cell for any
 * element that is not a document node.
 */
package t3.eldanex.gui.index2;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import dbdoc.utils.document.DocumentEventListener;

/**
 * Field column of the text options' table.
 */
class TextFieldNameLabelProvider extends ColumnLabelProvider {

	final TextIndexPage page;

	TextFieldNameLabelProvider(TextIndexPage page) {
		this.page = page;
	}

	@Override
	public String getText(Object element) {
		return element instanceof DocumentEventListener ? ((DocumentEventListener) element).getName() : "";
	}
}
