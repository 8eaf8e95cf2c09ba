/*
 * Tells the panel's listener that the panel became active whenever the watched widget gains focus.
 */
package field.inspector.view;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusActivator extends FocusAdapter {
    final InspectorPanel panel;

    FocusActivator(InspectorPanel w) {
        panel = w;
    }

    @Override
    public void focusGained(FocusEvent e) {
        panel.listener.onActivate();
    }
}
