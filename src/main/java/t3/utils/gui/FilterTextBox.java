/*
 * Wraps one single-line Text in a FillLayout composite and turns each Modify event into a
 * filterChanged call to every registered listener. Reads give trimmed text, with blank text
 * counting as no filter, while setFilterText and clearFilter change the text and so fire the
 * listeners as well. Focus and tooltip are passed on to the inner field.
 */
package t3.utils.gui;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A search field that filters a list or tree: it shows a hint while empty, has a clear icon, and
 * tells its listeners of every change of the text.
 */
public class FilterTextBox extends Composite {

	private final Text text;
	/**
	 * Copy-on-write, so a listener may add or remove listeners while being notified; each pass
	 * iterates over a snapshot.
	 */
	private final List<FilterListener> listeners = new CopyOnWriteArrayList<>();

	/**
	 * @param hint shown while the field is empty
	 * @param style extra styles of the text field, e.g. SWT.SEARCH
	 */
	public FilterTextBox(Composite parent, String hint, int style) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		// The caller's style bits are combined with the fixed ones.
		text = new Text(this, SWT.SINGLE | SWT.BORDER | SWT.ICON_SEARCH | SWT.ICON_CANCEL | style);
		text.setMessage(hint == null ? "" : hint);
		// Modify also fires for programmatic changes, so setFilterText and clearFilter notify the
		// listeners too.
		text.addListener(SWT.Modify, e -> fireFilterChanged());
	}

	public void addFilterListener(FilterListener listener) {
		listeners.add(listener);
	}

	public void removeFilterListener(FilterListener listener) {
		listeners.remove(listener);
	}

	/** Tells the listeners, in the order they were added. */
	protected void fireFilterChanged() {
		for (FilterListener listener : listeners) {
			listener.filterChanged();
		}
	}

	/** The trimmed filter text, empty when there is none. */
	public Optional<String> getFilterText() {
		// After disposal the box reports no filter instead of throwing.
		if (text.isDisposed()) {
			return Optional.empty();
		}
		String value = text.getText().trim();
		// For example "  abc " gives "abc", and "   " gives empty.
		return value.isEmpty() ? Optional.empty() : Optional.of(value);
	}

	public void setFilterText(String value) {
		// Null is shown as an empty field.
		text.setText(value == null ? "" : value);
	}

	public void clearFilter() {
		text.setText("");
	}

	public Text getTextControl() {
		return text;
	}

	@Override
	public void setToolTipText(String tip) {
		super.setToolTipText(tip);
		text.setToolTipText(tip);
	}

	@Override
	public boolean setFocus() {
		// Focus goes to the inner text field, which is where the user types.
		return text.setFocus();
	}
}
