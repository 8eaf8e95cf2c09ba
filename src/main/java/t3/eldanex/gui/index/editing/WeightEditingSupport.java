/*
 * Lets a text index field's weight be edited as text in place. getValue shows the row's number, or
 * "1" when the row holds none. setValue parses the trimmed text, stores an in-range weight on the
 * row, redraws the row and only then calls the callback, so the callback sees the new value.
 */
package t3.eldanex.gui.index.editing;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

import dbdoc.utils.document.DocumentEventListener;

/**
 * Edits the weight of a text index field in place: a whole number from 1 to 99999 becomes the
 * row's value and is passed on; other text is ignored.
 */
public class WeightEditingSupport extends EditingSupport {

	private final Consumer<DocumentEventListener> onChanged;

	public WeightEditingSupport(ColumnViewer viewer, Consumer<DocumentEventListener> onChanged) {
		super(viewer);
		this.onChanged = onChanged;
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
		Object v = ((DocumentEventListener) element).getValue();
		// Rows without a number start editing at 1, the smallest weight that setValue accepts.
		return v instanceof Number ? String.valueOf(v) : "1";
	}

	@Override
	protected void setValue(Object element, Object value) {
		try {
			// String.valueOf keeps a null value from throwing here; it parses as "null" and ends
			// in the catch below.
			int weight = Integer.parseInt(String.valueOf(value).trim());
			// Only whole numbers from 1 to 99999 are kept: " 10 " parses to 10 and is stored,
			// while "0" and "100000" fail the range check and "1.5" fails the parse, so all three
			// leave the row unchanged.
			if (weight >= 1 && weight < 100000) {
				DocumentEventListener row = (DocumentEventListener) element;
				row.setValue(weight);
				getViewer().update(element, null);
				onChanged.accept(row);
			}
		} catch (NumberFormatException e) {
			// not a weight: the cell keeps its value
		}
	}
}
