/*
 * Relays each focus gained or lost event unchanged to all listeners held by the owning controller,
 * reading its listener collection at event time so listeners added later are included.
 */
package t3.utils.tablecolumns;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

class FocusForwarder implements FocusListener {
    final ColumnController owner;

    FocusForwarder(ColumnController owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent event) {
        owner.listeners.forEach(listener -> listener.focusGained(event));
    }

    @Override
    public void focusLost(FocusEvent event) {
        owner.listeners.forEach(listener -> listener.focusLost(event));
    }
}
