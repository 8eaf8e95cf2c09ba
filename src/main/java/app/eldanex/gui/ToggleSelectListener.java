/*
 * Selection listener that reads the toggle item's state on each selection and calls the owner's
 * onToggledOn or onToggledOff to match.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.toggle.ToggleItem;

class ToggleSelectListener extends SelectionAdapter {

    final ToggleItem item;
    final ConnectionSelection owner;

    ToggleSelectListener(ConnectionSelection owner, ToggleItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {

        // A null state counts as off, so onToggledOn runs only when the state is true.
        if (item.getState() != null && item.getState() == true) {
            owner.onToggledOn();
        } else {
            owner.onToggledOff();
        }
    }
}
