/*
 * Double-clicking the preview bar this listener is attached to calls the owning history tab's
 * collapsePreview.
 */
package t3.utils.querypanel;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class PreviewToggleListener extends MouseAdapter {

    final HistoryTab owner;

    PreviewToggleListener(HistoryTab owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        owner.collapsePreview();
    }
}
