/*
 * Turns a viewer column into a combo editor. Subclasses supply the choices for each row, their
 * labels, the row's current value and how to store a pick. The choices from getCellEditor are
 * kept, so getValue and setValue can map between combo indexes and values.
 */
package t3.utils.swt;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Edits a cell with a read-only combo of the values {@link #getPossibleValues(Object)} offers for
 * the row; the picked value is handed to {@link #storeValue(Object, Object)}.
 */
public abstract class ComboBoxEditingSupport<T> extends EditingSupport {

	/**
	 * The choices of the row last edited, set by getCellEditor, which JFace calls before getValue
	 * and setValue.
	 */
	private T[] values;

	protected ComboBoxEditingSupport(ColumnViewer viewer) {
		super(viewer);
	}

	protected abstract T[] getPossibleValues(Object element);

	protected abstract String getDisplayText(T value);

	protected abstract T resolveValue(Object element);

	protected abstract void storeValue(Object element, T value);

	@Override
	protected CellEditor getCellEditor(Object element) {
		values = getPossibleValues(element);
		String[] items = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			items[i] = getDisplayText(values[i]);
		}
		return new ComboBoxCellEditor((Composite) getViewer().getControl(), items, SWT.READ_ONLY);
	}

	@Override
	protected Object getValue(Object element) {
		T value = resolveValue(element);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(value)) {
				return i;
			}
		}
		// A current value not among the choices selects the first one: with choices {a, b, c} and
		// current value d, the combo opens on a.
		return 0;
	}

	@Override
	protected void setValue(Object element, Object value) {
		int index = (Integer) value;
		// The combo reports -1 when nothing is picked, so an out-of-range index leaves the row
		// unchanged.
		if (index >= 0 && index < values.length) {
			storeValue(element, values[index]);
		}
	}
}
