/*
 * When selected for a non-null stage, activates the aggregation controller's stage tab through the
 * menu context's stage panel; the stage itself is not passed on.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StageToolListener extends SelectionAdapter {
    final StageEntry stage;
    final StageMenuContext menuListener;

    StageToolListener(StageMenuContext menuContext, StageEntry stage) {
        this.menuListener = menuContext;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (stage != null) {
            menuListener.stagePanel.aggregationTab.getStageTab().activate();
        }
    }
}
