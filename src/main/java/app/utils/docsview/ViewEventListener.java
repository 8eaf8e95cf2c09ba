/*
 * Receives view refreshes, plus export events that are ignored by default.
 */
package app.utils.docsview;

import app.utils.export.ExportEvent;

public interface ViewEventListener {
    void onRefresh();
    default void onEvent(ExportEvent event) {;}
}
