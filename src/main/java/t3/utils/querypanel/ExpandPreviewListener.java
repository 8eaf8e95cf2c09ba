/*
 * Mouse listener that calls the owning HistoryTab's expandPreview on a double click and ignores
 * presses and releases.
 */
package t3.utils.querypanel;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Double-clicking the label of the preview header hides the preview panel.
 */
class ExpandPreviewListener extends MouseAdapter {
    final HistoryTab owner;
    ExpandPreviewListener(HistoryTab owner) {
        this.owner = owner;
    }
    @Override
    public void mouseDoubleClick(MouseEvent e) {
        owner.expandPreview();
    }
}
