/*
 * Flips the search tab's filter flag, applies it to the view and stores it in preferences so the
 * choice carries over.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.store.AppPreferences;

class ToggleListener extends SelectionAdapter {
    final SearchView tab;

    ToggleListener(SearchView tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.filterEnabled = !tab.filterEnabled;
        tab.setFiltered(tab.filterEnabled);
        AppPreferences.getInstance().setValueSearchFiltered(tab.filterEnabled);
        // Preferences are saved right away, on each toggle.
        AppPreferences.getInstance().save();
    }
}
