/*
 * Selection handler that asks its search tab to show its actions; the event details are not read.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener extends SelectionAdapter {
    final SearchView tab;

    ActionSelectionListener(SearchView tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.showActions();
    }
}
