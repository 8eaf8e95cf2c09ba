/*
 * Keeps a toolbar's extra items by their text, in the order they were first registered. Items are
 * looked up by that text and visited in that order. Disposed items stay in the map, but the visits
 * skip them.
 */
package app.task.ui;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.ToolItem;

/**
 * The extra items of a {@link TaskToolBar} (from its menu and tool entries), by their text.
 */
class ToolItemRegistry {

	final TaskToolBar owner;

	private final Map<String, ToolItem> items = new LinkedHashMap<>();

	ToolItemRegistry(TaskToolBar owner) {
		this.owner = owner;
	}

	/**
	 * Registering a text again replaces its item but keeps the text's first place in the visiting
	 * order, since that is how a LinkedHashMap orders keys.
	 */
	void register(String text, ToolItem item) {
		items.put(text, item);
	}

	/** The item with this text, or null. */
	ToolItem find(String text) {
		// Disposed items are not filtered here, so the item returned may already be disposed.
		return items.get(text);
	}

	/** Calls the action for every registered item that is not disposed. */
	void forEach(Consumer<ToolItem> action) {
		for (ToolItem item : items.values()) {
			if (!item.isDisposed()) {
				action.accept(item);
			}
		}
	}
}
