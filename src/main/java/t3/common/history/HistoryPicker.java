/*
 * Keeps one history of typed values, most recent first and capped at 20 entries. Every instance
 * shares the same static list, and all access locks that list.
 */
package t3.common.history;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Recently entered values, newest first, shared by the value dialogs so a value typed once can be
 * picked again.
 */
public class HistoryPicker {
	private static final int MAX_ENTRIES = 20;

	/**
	 * The list is static, so each create() returns a view on the same history; getEntries hands
	 * out copies.
	 */
	private static final LinkedList<String> ENTRIES = new LinkedList<>();

	public static HistoryPicker create() {
		return new HistoryPicker();
	}

	public List<String> getEntries() {
		synchronized (ENTRIES) {
			return new ArrayList<>(ENTRIES);
		}
	}

	public void add(String entry) {
		if (entry == null || entry.isEmpty()) {
			return;
		}
		synchronized (ENTRIES) {
			// Removing before adding moves a repeated value to the front instead of listing it
			// twice. For example, [b, a] plus a gives [a, b].
			ENTRIES.remove(entry);
			ENTRIES.addFirst(entry);
			while (ENTRIES.size() > MAX_ENTRIES) {
				ENTRIES.removeLast();
			}
		}
	}
}
