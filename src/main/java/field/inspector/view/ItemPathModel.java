/*
 * Builds an inspector's item list from the item shown. setCurrent rebuilds the entries along the
 * item's path, marks the last entry selected and notifies the update listeners at once. Choosing
 * an entry leaves the selection as it is and only posts the entry's item to the selection
 * listeners on the SWT thread. getItems hands out the live list that setCurrent clears and
 * refills.
 */
package field.inspector.view;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;

import t3.schema.analysis.SchemaNode;
import t3.schemaexplorer.model.DataField;
import t3.schemaexplorer.model.FieldValue;
import t3.schemaexplorer.model.InspectableItem;
import t3.utils.gui.fx.widgets.interop.swt.FxImageConverter;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

/**
 * The item list of an inspector: the path from the document root to the item shown, one entry
 * per field and type on the way; selecting an entry shows its item.
 */
class ItemPathModel implements ItemListModel {
    final InspectorPanel panel;
    private final List<ItemListEntry> items = new ArrayList<>();
    private ItemListEntry selected;
    private final List<AppWindow> updateListeners = new ArrayList<>();
    private final List<Consumer<InspectableItem>> selectionListeners = new ArrayList<>();

    ItemPathModel(InspectorPanel panel) {
        this.panel = panel;
    }

    void addSelectionListener(Consumer<InspectableItem> listener) {
        selectionListeners.add(listener);
    }

    /** Shows the path to the item, with the item selected. */
    void setCurrent(InspectableItem item) {
        items.clear();
        // A SchemaNode adds its whole path; any other item stands alone as a one-entry path.
        List<?> path = item instanceof SchemaNode node ? node.getPath() : List.of(item);
        for (Object o : path) {
            InspectableItem i = (InspectableItem) o;
            // FieldValue entries are titled by their name, DataField entries by their type, and
            // all others stay untitled.
            String title = i instanceof FieldValue f ? f.getName() : i instanceof DataField d ? d.getType().toString() : null;
            // Only the first entry gets the schema icon, because the list is empty at that moment.
            items.add(new ItemListEntry(i, title, items.isEmpty()
                ? FxImageConverter.toFxImage(IconFactory.get(IconName.SchemaExplorer).getImageData(), null) : null));
        }
        // The last entry, the item itself, is selected; an empty path would throw here.
        selected = items.get(items.size() - 1);
        updateListeners.forEach(AppWindow::onUpdate);
    }

    @Override
    public int getMaxVisibleItems() {
        return 8;
    }

    @Override
    public void addUpdateListener(AppWindow listener) {
        updateListeners.add(listener);
    }

    @Override
    public List<ItemListEntry> getItems() {
        return items;
    }

    @Override
    public Optional<ItemListEntry> getSelected() {
        return Optional.ofNullable(selected);
    }

    /** Tells the selection listeners on the SWT thread; selecting the selected entry does nothing. */
    @Override
    public void select(ItemListEntry item) {
        // Compares identity, so clicking the selected entry again posts nothing.
        if (item == selected) return;
        // The selected field does not change here; it moves only when setCurrent runs again.
        Display.getDefault().asyncExec(() -> selectionListeners.forEach(l -> l.accept(item.item)));
    }
}
