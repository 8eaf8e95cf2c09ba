/*
 * Fills each viewer cell from one call to the subclass's getStyledText: update copies the plain
 * string and its style ranges into the cell, then picks the foreground, the system's disabled
 * colour when isItemEnabled says no and getForeground otherwise. getText derives plain text from
 * the same styled text.
 */
package t3.utils.swt;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

/**
 * Cell label provider for a viewer column whose text carries styles. A subclass gives the styled
 * text of an element; it may also give a foreground colour and grey out elements it reports as
 * disabled.
 */
public abstract class StyledLabelProvider extends StyledCellLabelProvider {

	/**
	 * Returns the styled text shown for the element.
	 */
	protected abstract StyledString getStyledText(Object element);

	/**
	 * Tells whether the element is shown as enabled; disabled elements are drawn in the disabled
	 * text colour.
	 */
	protected boolean isItemEnabled(Object element) {
		return true;
	}

	/**
	 * Returns the foreground colour of the element, or null for the default.
	 */
	public Color getForeground(Object element) {
		return null;
	}

	/**
	 * Returns the plain text of the element.
	 */
	public String getText(Object element) {
		StyledString text = getStyledText(element);
		return text == null ? "" : text.getString();
	}

	@Override
	public void update(ViewerCell cell) {
		Object element = cell.getElement();
		StyledString text = getStyledText(element);
		if (text == null) {
			// A null styled text gives an empty cell, replacing whatever the reused cell showed
			// before.
			text = new StyledString("");
		}
		cell.setText(text.getString());
		cell.setStyleRanges(text.getStyleRanges());
		if (!isItemEnabled(element)) {
			cell.setForeground(cell.getControl().getDisplay().getSystemColor(SWT.COLOR_WIDGET_DISABLED_FOREGROUND));
		} else {
			cell.setForeground(getForeground(element));
		}
		// Called last, because the base class works with the text and ranges set above.
		super.update(cell);
	}
}
