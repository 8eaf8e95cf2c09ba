/*
 * Selection listener that calls the owning HistoryTab's expandPreview when its widget is selected;
 * default selection keeps the adapter's empty handler.
 */
package t3.utils.querypanel;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The button of the preview header hides the preview panel.
 */
class ConnectionNode extends SelectionAdapter {
    final HistoryTab owner;
    ConnectionNode(HistoryTab owner) {
        this.owner = owner;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.expandPreview();
    }
}
