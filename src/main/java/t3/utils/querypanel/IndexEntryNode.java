package t3.utils.querypanel;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Double-clicking the label of the preview bar shows the preview panel again.
 */
class IndexEntryNode extends MouseAdapter {
    final HistoryTab owner;
    IndexEntryNode(HistoryTab owner) {
        this.owner = owner;
    }
    @Override
    public void mouseDoubleClick(MouseEvent e) {
        owner.collapsePreview();
    }
}
