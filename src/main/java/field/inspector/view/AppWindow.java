package field.inspector.view;

import javafx.application.Platform;

/**
 * Rebuilds an item list's buttons when its model changes.
 */
class AppWindow {
    final ItemListPanel panel;

    AppWindow(ItemListPanel panel) {
        this.panel = panel;
    }

    void onUpdate() {
        Platform.runLater(() -> {
            if (!panel.isDisposed()) panel.rebuildItems();
        });
    }
}
