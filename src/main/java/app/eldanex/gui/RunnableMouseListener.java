/*
 * Runs the stored action on each mouse-button press, in mouseDown, so it fires on press rather
 * than release; the ActionHolder is kept in a field next to it.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Trivial {@link MouseAdapter} delegating to a {@link Runnable} action
 *
 */
class RunnableMouseListener extends MouseAdapter {

    final Runnable action;
    final ActionHolder host;

    RunnableMouseListener(final ActionHolder tlu, final Runnable runnable) {
        super();
        host = tlu;
        action = runnable;
    }

    @Override
    public void mouseDown(final MouseEvent me) {
        action.run();
    }
}
