package app.eldanex.gui;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

import t3.eldanex.gui.state.WindowStateManager;

/**
 * Forwards control move and resize events to the window state manager.
 */
class WindowControlListener implements ControlListener {
    /**
     * The owner is stored but not used by either callback; both events go to the shared state
     * manager singleton.
     */
    final CollectionTab owner;

    /**
     * Creates a new instance of the listener.
     *
     * @param collectionTab owner instance
     */
    WindowControlListener(CollectionTab collectionTab) {
        this.owner = collectionTab;
    }

    @Override // org.eclipse.swt.events.ControlListener
    public void controlMoved(ControlEvent controlEvent) {
        // Report a move (not a resize)
        WindowStateManager.getInstance().onWindowChanged(false);
    }

    @Override // org.eclipse.swt.events.ControlListener
    public void controlResized(ControlEvent controlEvent) {
        // Report a resize
        WindowStateManager.getInstance().onWindowChanged(true);
    }
}
