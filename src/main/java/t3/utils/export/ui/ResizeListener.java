/*
 * Relays every resize of the watched control into a relayout of the owning SourcePanel.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class ResizeListener extends ControlAdapter {
    final SourcePanel owner;

    ResizeListener(SourcePanel owner2) {
        this.owner = owner2;
    }

    public void controlResized(ControlEvent e) {
        this.owner.relayout();
    }
}
