/*
 * Shows each node's name in the name column of the fields table, and an empty cell for any element
 * that is not a document node.
 */
package t3.eldanex.gui.index2;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import dbdoc.utils.document.DocumentEventListener;

/**
 * Name column of the fields table.
 */
class FieldNameLabelProvider extends ColumnLabelProvider {

	final IndexFieldsPanel panel;

	FieldNameLabelProvider(IndexFieldsPanel panel) {
		this.panel = panel;
	}

	@Override
	public String getText(Object element) {
		return element instanceof DocumentEventListener ? ((DocumentEventListener) element).getName() : "";
	}
}
