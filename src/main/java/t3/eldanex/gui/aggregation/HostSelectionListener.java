/*
 * Selection listener that hands every widget selection to the aggregation controller's selectHost
 * method, without looking at the event itself.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HostSelectionListener extends SelectionAdapter {
    final AggregationController owner;

    HostSelectionListener( AggregationController liveQueryView ) {
        owner = liveQueryView;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        owner.selectHost();
    }

}
