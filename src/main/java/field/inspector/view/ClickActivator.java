/*
 * Reports any mouse press on the widget it is attached to as an activation, through the listener
 * given at construction.
 */
package field.inspector.view;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ClickActivator extends MouseAdapter {
    final InspectorPanel panel;
    final PanelListener listener;

    ClickActivator(InspectorPanel w, PanelListener py) {
        panel = w;
        listener = py;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        listener.onActivate();
    }
}
