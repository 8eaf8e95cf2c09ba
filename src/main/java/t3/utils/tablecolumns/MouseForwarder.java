/*
 * Relays double-clicks to all listeners of the owning controller; other mouse events keep
 * MouseAdapter's empty defaults.
 */
package t3.utils.tablecolumns;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class MouseForwarder extends MouseAdapter {
    final ColumnController owner;

    MouseForwarder(ColumnController owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent event) {
        owner.listeners.forEach(listener -> listener.mouseDoubleClick(event));
    }
}
