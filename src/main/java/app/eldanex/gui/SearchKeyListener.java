/*
 * On every key release, reads the search field and reapplies the filter only when the text differs
 * from the last query.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class SearchKeyListener extends KeyAdapter {

    final FilterPanel searchBar;

    SearchKeyListener(FilterPanel en) {

        this.searchBar = en;
    }

    public void keyReleased(KeyEvent evt) {

        String newQuery = searchBar.searchField.getTextValue()
                                                        .get();

        // Keys that leave the text unchanged, such as arrows, cause no refiltering. A null
        // lastQuery never equals the text, so the first release always filters.
        if (!newQuery.equals(searchBar.lastQuery)) {
            searchBar.resetPosition();
            searchBar.relayout();
            searchBar.applyFilter();
            searchBar.lastQuery = newQuery;
        }
    }
}
