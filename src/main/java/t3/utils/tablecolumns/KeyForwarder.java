/*
 * Relays every key press to the owner's listeners, then sends Return or keypad Enter as a separate
 * onEnterPressed notice.
 */
package t3.utils.tablecolumns;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class KeyForwarder extends KeyAdapter {
    final ColumnController owner;

    KeyForwarder(ColumnController owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        owner.listeners.forEach(listener -> listener.keyPressed(event));

        // Enter listeners run only after all listeners have already seen the raw keyPressed event.
        if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
            owner.listeners.forEach(listener -> listener.onEnterPressed());
        }
    }
}
