/*
 * Selection listener that calls the owning HistoryTab's collapsePreview when its widget is
 * selected; default selection does nothing.
 */
package t3.utils.querypanel;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The button of the preview bar shows the preview panel again.
 */
class CollapsePreviewListener extends SelectionAdapter {
    final HistoryTab owner;
    CollapsePreviewListener(HistoryTab owner) {
        this.owner = owner;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.collapsePreview();
    }
}
