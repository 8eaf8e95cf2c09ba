/*
 * Holds one item list entry. Title and icon may be null, and the getters wrap them so callers need
 * no null checks.
 */
package field.inspector.view;

import java.util.Optional;

import javafx.scene.image.Image;

import t3.schemaexplorer.model.InspectableItem;

/**
 * One button of the item list: the item it selects, with its title, icon and tooltip.
 */
class ItemListEntry {
    final InspectableItem item;
    private final String title;
    private final Image icon;

    ItemListEntry(InspectableItem item, String title, Image icon) {
        this.item = item;
        this.title = title;
        this.icon = icon;
    }

    Optional<String> getTitle() {
        return Optional.ofNullable(title);
    }

    Optional<Image> getIcon() {
        return Optional.ofNullable(icon);
    }

    /**
     * The tooltip is always the title, so an untitled entry has neither.
     */
    Optional<String> getTooltip() {
        return getTitle();
    }
}
