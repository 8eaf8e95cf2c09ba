/*
 * Shows the output of one fixed stage through the controller, reading the stage's index at click
 * time rather than when the listener was created.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowStageOutputListener extends SelectionAdapter {
    final AggregationController aggregationTab;
    final StageEntry stage;

    ShowStageOutputListener(AggregationController aggregationTab, StageEntry stage) {
        this.aggregationTab = aggregationTab;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        aggregationTab.showStageOutput(stage.getIndex());
    }
}
