/*
 * Keeps one process-wide list of run scripts, most recent first. add ignores blank input, removes
 * any entry with equal text, puts the new item at the front and drops items from the tail past the
 * cap. get returns a snapshot copy. Both methods synchronize on the single shared instance, so an
 * add from one thread cannot interleave with another add or with a get.
 */
package app.eldanex.gui.handlers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The run history of script tabs: the scripts run most recently, newest first, at most
 * {@link #MAX_ENTRIES}. It supplies the list the saved-queries dialog shows in history mode.
 */
public final class BookmarkSentinel implements Supplier<List<OverviewPanel>> {

	/** How many scripts the history keeps. */
	public static final int MAX_ENTRIES = 200;

	private static final BookmarkSentinel SHARED = new BookmarkSentinel();

	private final LinkedList<OverviewPanel> entries = new LinkedList<>();

	private BookmarkSentinel() {
	}

	/**
	 * Returns the history shared by the script tabs.
	 */
	public static BookmarkSentinel create() {
		return SHARED;
	}

	/**
	 * Adds a script that was run; running the same text again moves it to the top.
	 */
	public synchronized void add(OverviewPanel item) {
		if (item == null || item.getText() == null || item.getText().trim().isEmpty()) {
			return;
		}
		// Entries match by text alone, so a rerun replaces the older entry even when its id or
		// time differs.
		entries.removeIf(entry -> entry.getText().equals(item.getText()));
		entries.addFirst(item);
		while (entries.size() > MAX_ENTRIES) {
			entries.removeLast();
		}
	}

	@Override
	public synchronized List<OverviewPanel> get() {
		// The copy lets a caller iterate while another thread adds entries.
		return new ArrayList<>(entries);
	}
}
