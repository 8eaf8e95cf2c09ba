/*
 * The contract between the item list panel and its data: the visible limit, the entries, the
 * selection, selection requests and update listeners.
 */
package field.inspector.view;

import java.util.List;
import java.util.Optional;

/**
 * The items an {@link ItemListPanel} shows as buttons, and which one is selected.
 */
interface ItemListModel {
    int getMaxVisibleItems();

    void addUpdateListener(AppWindow listener);

    List<ItemListEntry> getItems();

    Optional<ItemListEntry> getSelected();

    void select(ItemListEntry item);
}
