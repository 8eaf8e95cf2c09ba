/*
 * Syncs one collation field with one combo: the chosen label is looked up in the label-to-value
 * map and written to or removed from the shared collation document. Only user events go on to mark
 * the options changed and notify listeners.
 */
package app.eldanex.gui;

import java.util.Map;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Writes the value of the label chosen in an option combo into the collation document; the
 * "(not set)" entry (an empty value) removes the field. A null event is a refresh from the
 * document, not a user choice, and does not mark the options changed.
 */
class IndexGroup extends SelectionAdapter {
	final ComboSelector selector;
	final CollationOptionsComposite owner;
	final Map<String, ?> values;
	final String fieldName;

	IndexGroup(ComboSelector selector, CollationOptionsComposite owner, Map<String, ?> values, String fieldName) {
		this.selector = selector;
		this.owner = owner;
		this.values = values;
		this.fieldName = fieldName;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Does nothing once the combo is disposed, since reading its items would then fail.
		if (selector.combo.isDisposed()) {
			return;
		}
		int index = selector.combo.getSelectionIndex();
		// No selection (index -1) or a label missing from the map gives null, which removes the
		// field just like the empty value.
		Object value = index < 0 ? null : values.get(selector.combo.getItem(index));
		if (value == null || "".equals(value)) {
			owner.collationDocument.remove(fieldName);
		}
		else {
			owner.collationDocument.put(fieldName, value);
		}
		// The three notifications run in this order only for a real selection event.
		if (e != null) {
			owner.markChanged();
			owner.notifyChangeListeners();
			owner.notifyStateChanged();
		}
	}
}
