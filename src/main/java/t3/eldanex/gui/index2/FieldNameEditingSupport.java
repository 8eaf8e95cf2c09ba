/*
 * Lets the name column of the fields table be edited in a text cell. A changed, non-blank name
 * renames the node, redraws the row, writes the key into the index and refreshes the field combo.
 */
package t3.eldanex.gui.index2;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

import dbdoc.utils.document.DocumentEventListener;

/**
 * Renames a field of the fields table in place; a blank name is refused.
 */
class FieldNameEditingSupport extends EditingSupport {

	final IndexFieldsPanel panel;
	final IndexDialogModel model;

	FieldNameEditingSupport(IndexFieldsPanel panel, ColumnViewer viewer, IndexDialogModel model) {
		super(viewer);
		this.panel = panel;
		this.model = model;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return new TextCellEditor((Composite) getViewer().getControl());
	}

	@Override
	protected boolean canEdit(Object element) {
		return element instanceof DocumentEventListener;
	}

	@Override
	protected Object getValue(Object element) {
		return ((DocumentEventListener) element).getName();
	}

	@Override
	protected void setValue(Object element, Object value) {
		String name = String.valueOf(value).trim();
		// Trimmed first, so "  a " becomes "a"; a blank result or an unchanged name returns
		// without saving anything.
		if (StringUtils.isBlank(name) || name.equals(((DocumentEventListener) element).getName())) {
			return;
		}
		((DocumentEventListener) element).setName(name);
		// The row is redrawn and the index rewritten from the panel only after the node has been
		// renamed, so both see the new name.
		getViewer().update(element, null);
		panel.saveTo(model.getIndexInfo());
		panel.updateFieldCombo();
	}
}
