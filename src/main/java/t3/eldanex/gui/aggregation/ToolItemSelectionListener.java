/*
 * Selection listener that, on each selection, goes through the menu context's stage list to its
 * aggregation tab and refreshes the results.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolItemSelectionListener extends SelectionAdapter {
    final StageMenuContext owner;

    ToolItemSelectionListener(StageMenuContext pipelineWalker) {
        owner = pipelineWalker;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        owner.stageList.aggregationTab.refreshResults();
    }

}
