/*
 * Selection handler that makes the results tab the controller's selected tab, then clears the
 * controller's selection and notifies its listeners.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.TabLevel;

/**
 * Switches the controller to the results tab when selected.
 */
class ResultsTabListener extends SelectionAdapter {
    final AggregationController controller;

    ResultsTabListener(AggregationController controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The tab is set first so that resetSelection and notifyChanged both see the results tab
        // as current.
        this.controller.selectedTab = TabLevel.RESULTS_TAB;
        this.controller.resetSelection();
        this.controller.notifyChanged();
    }
}
