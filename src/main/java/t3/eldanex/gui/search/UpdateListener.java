/*
 * Selection handler that tells its search tab that the tab's state changed, after the adapter's
 * empty default.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UpdateListener extends SelectionAdapter {
    final SearchView tab;

    UpdateListener(SearchView tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);
        tab.notifyChanged();
    }
}
