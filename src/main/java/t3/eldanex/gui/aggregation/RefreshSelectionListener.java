/*
 * Selection listener that asks the aggregation controller to refresh its results on every widget
 * selection, ignoring the event's details.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
    final AggregationController host;

    RefreshSelectionListener(AggregationController liveQueryView) {
        host = liveQueryView;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        host.refreshResults();
    }

}
