/*
 * Receives the role list of one finished search and stores it in the panel's cache for that text,
 * so typing the same text again shows it without a new server call; the key is fixed when the
 * search starts.
 */
package t3.eldanex.gui.access;

import com.google.common.base.Function;

import java.util.List;

/**
 * Callback that caches search results under their search key.
 */
class SearchResultsCallback implements Function<List, Void> {
    final String key;
    final RoleSearchPanel owner;


    SearchResultsCallback(RoleSearchPanel contentPanel, String key) {
        this.owner = contentPanel;
        this.key = key;
    }

    @Override
    public Void apply(List list) {
        // Results that arrive after the panel is disposed are dropped.
        if (this.owner.composite.isDisposed()) {
            return null;
        } else {
            // This replaces any earlier list under the same key.
            this.owner.resultsByKey.put(this.key, list);
            // Results are always cached but shown only while the trimmed search text still equals
            // this key.
            if (this.owner.searchText.getText().trim().equals(this.key)) {
                this.owner.showResults(this.key);
            }

            return null;
        }
    }
}
