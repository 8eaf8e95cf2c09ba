/*
 * Selection handler that starts a search in its tab; the superclass call is the adapter's empty
 * default.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSearchListener extends SelectionAdapter {
    final SearchView tab;

    RunSearchListener(SearchView tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);
        tab.runSearch();
    }
}
