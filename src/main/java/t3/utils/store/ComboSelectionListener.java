/*
 * Mirrors a combo into a property store by writing the selected index under a fixed key each time
 * the user picks an item.
 */
package t3.utils.store;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

/**
 * Writes the selected index of a combo to a {@link PropertyStore}.
 */
class ComboSelectionListener extends SelectionAdapter {

	final PropertyStore store;
	final String key;
	final Combo combo;

	ComboSelectionListener(PropertyStore store, String key, Combo combo) {
		this.store = store;
		this.key = key;
		this.combo = combo;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// SWT reports -1 when no item is selected, and that -1 is stored.
		store.putInt(key, combo.getSelectionIndex());
	}

}
