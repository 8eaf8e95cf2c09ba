/*
 * Walks a tree's items depth-first, parent before children, to list or map the visible ones.
 */
package app.utils;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.TreeItem;

/**
 * The items of a tree that are shown (roots and the children of expanded items), skipping the
 * placeholder items of collapsed nodes.
 */
public final class TreeItemUtils {

	private TreeItemUtils() {
	}

	public static List<TreeItem> toList(TreeItem[] items) {
		List<TreeItem> ret = new ArrayList<>();
		collect(items, ret);
		return ret;
	}

	/** The shown items by their data (compared by identity). */
	@SuppressWarnings("unchecked")
	public static <T> Map<T, TreeItem> toMap(TreeItem[] items) {
		// IdentityHashMap keys by reference, so distinct but equal data objects get separate
		// entries; the same object on two items keeps the later item.
		Map<T, TreeItem> ret = new IdentityHashMap<>();
		for (TreeItem item : toList(items)) {
			ret.put((T) item.getData(), item);
		}
		return ret;
	}

	private static void collect(TreeItem[] items, List<TreeItem> out) {
		for (TreeItem item : items) {
			// Items without data are dropped together with their whole subtrees.
			if (item.getData() == null) {
				continue;
			}
			out.add(item);
			// Only expanded items are descended into, so children of collapsed nodes never appear.
			if (item.getExpanded()) {
				collect(item.getItems(), out);
			}
		}
	}
}
