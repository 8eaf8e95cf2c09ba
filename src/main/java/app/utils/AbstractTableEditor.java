/*
 * Lets a table editor act as a Labeller. A row's group id is its key text, its label is its
 * display text, and setting a label writes the text back through setValue. Subclasses supply only
 * these three hooks.
 */
package app.utils;

/**
 * A {@link Labeller} over the rows of a table: the key text is the group, the display text the
 * label. Rows without a key share {@link #emptyKey}.
 */
public abstract class AbstractTableEditor implements Labeller {

	/** The group of rows that have no key. */
	protected final String emptyKey = "";

	protected abstract void setValue(Object element, String name);

	protected abstract String getDisplayText(Object element);

	protected abstract String getKeyText(Object element);

	@Override
	public String getGroupId(Object item) {
		return getKeyText(item);
	}

	@Override
	public String getLabel(Object item) {
		return getDisplayText(item);
	}

	@Override
	public void setLabel(Object item, String label) {
		// Writes the label back as the row's value, so a label edit changes the row itself.
		setValue(item, label);
	}
}
