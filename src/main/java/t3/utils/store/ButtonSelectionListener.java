/*
 * SWT selection listener that stores a button's selected state under a fixed key on each
 * selection; PropertyStore.bindButton installs it.
 */
package t3.utils.store;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Writes the selection state of a button to a {@link PropertyStore}
 */
class ButtonSelectionListener extends SelectionAdapter {

    final String key;
    final Button button;
    final PropertyStore store;

    ButtonSelectionListener(PropertyStore store, String key, Button button) {
        this.store = store;
        this.key = key;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Stored as a string through putObject; getBoolean reads it back.
        this.store.putObject(this.key, this.button.getSelection());
    }

}
