/*
 * Focus listener that, whenever the watched control gains focus, asks the stage list panel's
 * aggregation tab to update its actions.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusRefreshListener extends FocusAdapter {
    final StageListPanel owner;

    FocusRefreshListener(StageListPanel rowListPanel) {
        owner = rowListPanel;
    }

    @Override
    public void focusGained(FocusEvent focusEvent) {
        owner.aggregationTab.updateActions();
    }
}
