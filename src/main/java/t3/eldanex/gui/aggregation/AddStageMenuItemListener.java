/*
 * Menu item listener that asks the aggregation controller to add a new stage, calling
 * addNewStage(true) on every selection.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddStageMenuItemListener extends SelectionAdapter {
    final AggregationController aggregationTab;

    AddStageMenuItemListener(AggregationController aggregationTab) {
        this.aggregationTab = aggregationTab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        aggregationTab.addNewStage(true);
    }
}
