/*
 * Subclasses supply a cell's plain text, value type and child state; the styled text is derived
 * from the plain text unless overridden.
 */
package t3.utils.gui;

import org.eclipse.jface.viewers.StyledString;

import dbdoc.utils.document.FieldType;

/**
 * What one table cell shows: its text (plain and styled), the type of the value it holds, and
 * the state of the table shown when the user steps into the cell.
 */
public abstract class CellLabelProvider2 {

	/** The cell's text. */
	public abstract String getText();

	/** The cell's text with its styles; by default the plain text. */
	public StyledString getStyledText() {
		final String text = getText();
		// A null text becomes an empty styled string, so callers always get a StyledString.
		return new StyledString(text == null ? "" : text);
	}

	/** The type of the value in the cell; null when the cell holds no value. */
	public abstract FieldType getFieldType();

	/** The state of the table shown when stepping into the cell; null when there is nothing to step into. */
	public abstract Object getChildState();
}
