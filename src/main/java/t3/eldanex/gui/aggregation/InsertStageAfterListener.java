/*
 * Inserts a new stage right after the stage selected in the list, and does nothing when no row is
 * selected.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InsertStageAfterListener extends SelectionAdapter {
    final StageListPanel stagePanel;

    InsertStageAfterListener(StageListPanel stagePanel) {
        this.stagePanel = stagePanel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        StageEntry stage = stagePanel.getSelectedStage();
        if (stage != null) {
            // The position is the selected stage number plus one, so selecting stage 2 passes 3.
            stagePanel.aggregationTab.insertStage(stage.getStageNum()+1, true);
        }
    }
}
