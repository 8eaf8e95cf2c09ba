/*
 * Focus listener that forwards each focus-gained event to the owner's onFocusGained method.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusGainedListener extends FocusAdapter {

    final ConnectionSelection owner;

    FocusGainedListener(ConnectionSelection owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        owner.onFocusGained();
    }
}
