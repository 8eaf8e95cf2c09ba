/*
 * Selection handler that resets its search tab; the event itself is not read.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetListener extends SelectionAdapter {
    final SearchView tab;

    ResetListener(SearchView tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.reset();
    }
}
