/*
 * On selection, calls applyChanges and then updateState, in that order, on the AggregationPane it
 * holds.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabApplyListener extends SelectionAdapter {
    final AggregationPane tab;

    TabApplyListener(AggregationPane tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.applyChanges();
        tab.updateState();
    }
}
