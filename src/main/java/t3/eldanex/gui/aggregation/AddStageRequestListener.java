/*
 * Adds a new stage through the aggregation controller, calling addNewStage(true) for any selection
 * event it receives.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddStageRequestListener extends SelectionAdapter {
    final AggregationController aggregationTab;

    AddStageRequestListener(AggregationController aggregationTab) {
        this.aggregationTab = aggregationTab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        aggregationTab.addNewStage(true);
    }
}
