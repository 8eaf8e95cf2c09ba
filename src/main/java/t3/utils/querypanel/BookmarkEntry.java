/*
 * Mouse listener that calls the owning HistoryTab's expandPreview on a double click; presses and
 * releases keep MouseAdapter's empty handlers.
 */
package t3.utils.querypanel;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Double-clicking the preview header hides the preview panel.
 */
class BookmarkEntry extends MouseAdapter {
    final HistoryTab owner;
    BookmarkEntry(HistoryTab owner) {
        this.owner = owner;
    }
    @Override
    public void mouseDoubleClick(MouseEvent e) {
        owner.expandPreview();
    }
}
