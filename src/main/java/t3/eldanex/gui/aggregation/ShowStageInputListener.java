/*
 * When the control is selected, asks the controller to show the input of the stage this listener
 * was created for.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowStageInputListener extends SelectionAdapter {

    final AggregationController builder;
    final StageEntry stage;

    ShowStageInputListener(AggregationController controller, StageEntry stageEntry) {
        builder = controller;
        stage = stageEntry;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The index is read at click time, so it stays correct after the stages are renumbered.
        builder.showStageInput(stage.getIndex());
    }
}
