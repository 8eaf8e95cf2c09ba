/*
 * Moves the stage selected in the list one place up through the aggregation controller; a click
 * with no row selected does nothing.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveStageUpListener extends SelectionAdapter {
    final StageListPanel stagePanel;

    MoveStageUpListener(StageListPanel stagePanel) {
        this.stagePanel = stagePanel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        StageEntry stage = stagePanel.getSelectedStage();
        if (stage != null) {
            stagePanel.aggregationTab.moveStageUp(stage);
        }
    }
}
