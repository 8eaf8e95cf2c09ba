/*
 * When the control is selected, asks the controller to remove the stage entry that was given at
 * construction.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveStageSelectionListener extends SelectionAdapter {

    final AggregationController builder;
    final StageEntry stage;

    RemoveStageSelectionListener(AggregationController controller, StageEntry stageEntry) {
        builder = controller;
        stage = stageEntry;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The entry object is passed, not its index, so the right stage is removed even after the
        // stages are reordered.
        builder.removeStage(stage);
    }

}
