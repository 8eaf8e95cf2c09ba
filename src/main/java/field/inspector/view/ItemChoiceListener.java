/*
 * Handles a choice in the item list: the panel shows the item first, and then the panel listener
 * is told of it as a hover.
 */
package field.inspector.view;

import java.util.function.Consumer;

import t3.schemaexplorer.model.InspectableItem;

/**
 * Shows the item chosen in the item list and tells the panel's listener.
 */
class ItemChoiceListener implements Consumer<InspectableItem> {
    final InspectorPanel panel;
    final PanelListener listener;

    ItemChoiceListener(InspectorPanel panel, PanelListener listener) {
        this.panel = panel;
        this.listener = listener;
    }

    @Override
    public void accept(InspectableItem item) {
        panel.showSelection(item);
        listener.onHover(item);
    }
}
