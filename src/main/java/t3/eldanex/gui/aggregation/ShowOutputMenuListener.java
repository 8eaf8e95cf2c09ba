/*
 * Menu item listener that asks the aggregation controller, reached through the menu context's
 * stage panel, to show the output of its stage; a null stage makes it do nothing.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowOutputMenuListener extends SelectionAdapter {
    final StageEntry stage;
    final StageMenuContext menuListener;

    ShowOutputMenuListener(StageMenuContext menuListener, StageEntry stage) {
        this.menuListener = menuListener;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (stage != null) {
            menuListener.stagePanel.aggregationTab.showStageOutput(stage.getIndex());
        }
    }
}
