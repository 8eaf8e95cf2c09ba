/*
 * Static lookup that returns the registry's folders sorted by name ignoring case, e.g. "alpha"
 * before "Beta"; the combo indexes rely on this order.
 */
package app.utils.connman;

import java.util.Comparator;
import java.util.List;

/**
 * The folders the Connection Manager's "Show connections from" combo offers, by name.
 */
final class FolderStore {

	private FolderStore() {
	}

	static List<ConnectionFolder> getFolders() {
		List<ConnectionFolder> folders = ConnectionRegistry.getInstance().getFolders();
		// The list from the registry is sorted in place and returned.
		folders.sort(Comparator.comparing(ConnectionFolder::getName, String.CASE_INSENSITIVE_ORDER));
		return folders;
	}
}
