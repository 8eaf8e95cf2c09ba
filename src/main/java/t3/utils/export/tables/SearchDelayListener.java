/*
 * Debounces search input. Each text change restarts a 300 ms timer, so the tree refresh runs once
 * typing pauses, and it is skipped if the panel has been disposed by then.
 */
package t3.utils.export.tables;

import app.utils.DelayedTimerTask;
import t3.utils.gui.TextChangeListener;

class SearchDelayListener implements TextChangeListener {

    private final DelayedTimerTask searchDelay;
    final SqlTablesFilterPanel owner;

    SearchDelayListener(SqlTablesFilterPanel owner) {
        this.owner = owner;
        this.searchDelay = new DelayedTimerTask(() -> {
            if (!owner.isDisposed()) {
                owner.refreshTree();
            }
        }, 300L, "FilterTableTree - search delay");
    }

    @Override
    public void textChanged() {
        this.searchDelay.restart();
    }
}
