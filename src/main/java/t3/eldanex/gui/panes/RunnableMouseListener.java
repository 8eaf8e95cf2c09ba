/*
 * Runs the given action on every mouse-button release over the control, whichever button was used.
 * The button reference is stored alongside it.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class RunnableMouseListener extends MouseAdapter {
    final Runnable action;
    final ActionButton button;

    RunnableMouseListener(ActionButton button, Runnable action) {
        this.button = button;
        this.action = action;
    }

    public void mouseUp(MouseEvent e) {
        this.action.run();
    }
}
