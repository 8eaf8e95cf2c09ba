package field.inspector.view;

import javafx.application.Platform;

import t3.utils.gui.fx.widgets.interop.swt.FxCanvasComposite;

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
            if (panel.isDisposed()) return;
            panel.rebuildItems();
            // the strip shows a snapshot of its scene, taken again for the new items
            for (org.eclipse.swt.widgets.Control c : panel.getChildren()) {
                if (c instanceof FxCanvasComposite holder) holder.showScene(holder.getScene());
            }
        });
    }
}
