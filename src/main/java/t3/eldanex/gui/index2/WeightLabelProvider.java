/*
 * Shows each row's text weight as a whole number.
 */
package t3.eldanex.gui.index2;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import dbdoc.utils.document.DocumentEventListener;

/**
 * Weight column of the text options' table: the row's weight, 1 when it has none.
 */
class WeightLabelProvider extends ColumnLabelProvider {

	final TextIndexPage page;

	WeightLabelProvider(TextIndexPage page) {
		this.page = page;
	}

	@Override
	public String getText(Object element) {
		Object v = element instanceof DocumentEventListener ? ((DocumentEventListener) element).getValue() : null;
		// Fractions are truncated, so 2.5 shows as 2; a missing or non-numeric weight shows as 1.
		return v instanceof Number ? String.valueOf(((Number) v).intValue()) : "1";
	}
}
