/*
 * Logs which locations the user opened in tabs, newest first and capped at MAX_ENTRIES. Each entry
 * is stamped with the time it was made. log stores the styled parts on the tab, puts the joined
 * text into a CTabItem's tooltip, adds the entry under a lock and then tells the listeners outside
 * the lock. Tab data under two keys built from the class name holds the parts and an optional
 * close guard, which canClose reads. It also has two script file helpers: one strips a leading
 * byte order mark and one writes the file as UTF-8.
 */
package app.utils;

import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Item;

/**
 * The log of what the user opened in tabs: each entry names a tab, its category and the styled
 * parts of its location (connection and database, then the collection or view...). Logging an
 * entry also puts the full location into the tab's tooltip and keeps the styled parts on the tab
 * (see {@link #getTitleParts(Item)}). The latest {@value #MAX_ENTRIES} entries are kept for the
 * session; listeners hear of each new one.
 * <p>
 * Tabs can also be given a close guard ({@link #setCloseGuard(CTabItem, BooleanSupplier)}),
 * which {@link TabCloseGuard} asks before a tab closes.
 */
public final class ActivityLog {

	/** How many entries are kept. */
	public static final int MAX_ENTRIES = 100;

	/**
	 * Keys are prefixed with the class name so this data cannot clash with other setData keys on
	 * the same tab.
	 */
	private static final String PARTS_KEY = ActivityLog.class.getName() + ".parts";

	private static final String GUARD_KEY = ActivityLog.class.getName() + ".guard";

	/**
	 * Guarded by synchronizing on itself; the newest entry sits at the front.
	 */
	private static final Deque<Entry> ENTRIES = new ArrayDeque<>();

	/**
	 * Listeners are iterated without a lock, and a copy-on-write list lets a listener add or
	 * remove listeners while being notified without a ConcurrentModificationException.
	 */
	private static final List<Consumer<Entry>> LISTENERS = new CopyOnWriteArrayList<>();

	private ActivityLog() {
	}

	/**
	 * Logs that a tab shows the given location; null parts are left out.
	 */
	public static void log(Item item, LogCategory category, StyledString... parts) {
		// Filtering nulls lets callers pass optional parts directly; for example (conn, null,
		// coll) keeps two parts.
		List<StyledString> present = parts == null ? List.of()
				: Stream.of(parts).filter(Objects::nonNull).collect(Collectors.toList());
		Entry entry = new Entry(category, present);
		// Touching the item needs its display's UI thread, while a null or disposed item still
		// gets its entry logged.
		if (item != null && !item.isDisposed()) {
			// The parts are stored even when empty, so logging again with no parts clears what
			// getTitleParts returned for that tab.
			item.setData(PARTS_KEY, present);
			// Only CTabItems take a tooltip here, and an empty part list leaves the old tooltip in
			// place.
			if (item instanceof CTabItem && !present.isEmpty()) {
				((CTabItem) item).setToolTipText(entry.getText());
			}
		}
		synchronized (ENTRIES) {
			ENTRIES.addFirst(entry);
			// With 100 entries kept, the 101st log call drops the oldest one from the back.
			while (ENTRIES.size() > MAX_ENTRIES) {
				ENTRIES.removeLast();
			}
		}
		// Listeners run on the calling thread after the lock is released, so a slow listener never
		// blocks other loggers.
		for (Consumer<Entry> listener : LISTENERS) {
			listener.accept(entry);
		}
	}

	/** Same as {@link #log(Item, LogCategory, StyledString...)}. */
	public static void record(Item item, LogCategory category, StyledString... parts) {
		log(item, category, parts);
	}

	/** The styled location parts last logged for a tab; empty if none. */
	@SuppressWarnings("unchecked")
	public static List<StyledString> getTitleParts(Item item) {
		Object parts = item == null || item.isDisposed() ? null : item.getData(PARTS_KEY);
		// A copy is returned so callers cannot change the list stored on the tab; a missing or
		// foreign value gives an empty list.
		return parts instanceof List ? new ArrayList<>((List<StyledString>) parts) : List.of();
	}

	/** The logged entries, the latest first. */
	public static List<Entry> getEntries() {
		synchronized (ENTRIES) {
			// The copy is taken under the lock, so callers can iterate it while others keep
			// logging.
			return new ArrayList<>(ENTRIES);
		}
	}

	public static void addListener(Consumer<Entry> listener) {
		// Null listeners are ignored, so notification never has to check for them.
		if (listener != null) {
			LISTENERS.add(listener);
		}
	}

	public static void removeListener(Consumer<Entry> listener) {
		LISTENERS.remove(listener);
	}

	/** Sets what decides whether a tab may close; null removes the guard. */
	public static void setCloseGuard(CTabItem item, BooleanSupplier guard) {
		if (item != null && !item.isDisposed()) {
			item.setData(GUARD_KEY, guard);
		}
	}

	/** Whether a tab may close: true unless its close guard says no. */
	public static boolean canClose(CTabItem item) {
		if (item == null || item.isDisposed()) {
			return true;
		}
		Object guard = item.getData(GUARD_KEY);
		// Anything stored under the key that is not a BooleanSupplier counts as no guard, so the
		// tab may close.
		return !(guard instanceof BooleanSupplier) || ((BooleanSupplier) guard).getAsBoolean();
	}

	/** A script file's text as an editor takes it: without a leading byte order mark. */
	public static String decodeContent(String contents) {
		// Only one leading mark is removed, and null is returned as it came.
		return contents != null && contents.startsWith("\uFEFF") ? contents.substring(1) : contents;
	}

	/** Writes a script file as UTF-8, creating its folder when needed. */
	public static void writeFile(String filePath, String content) throws java.io.IOException {
		java.nio.file.Path path = java.nio.file.Path.of(filePath);
		// A path is made absolute first, so a relative file such as "a.js" still gets the working
		// folder as its parent; only a root path has no parent.
		if (path.toAbsolutePath().getParent() != null) {
			java.nio.file.Files.createDirectories(path.toAbsolutePath().getParent());
		}
		// Null content writes an empty file, and an existing file is replaced.
		java.nio.file.Files.writeString(path, content == null ? "" : content, java.nio.charset.StandardCharsets.UTF_8);
	}

	/**
	 * One logged opening.
	 */
	public static final class Entry {

		/**
		 * The time is taken when the entry is built, that is, during the log call.
		 */
		private final Instant time = Instant.now();

		private final LogCategory category;

		private final List<StyledString> parts;

		Entry(LogCategory category, List<StyledString> parts) {
			this.category = category;
			// List.copyOf makes an unmodifiable copy, so getParts can hand out the list directly.
			this.parts = List.copyOf(parts);
		}

		public Instant getTime() {
			return time;
		}

		public LogCategory getCategory() {
			return category;
		}

		public List<StyledString> getParts() {
			return parts;
		}

		/** The parts as plain text, joined with " > ". */
		public String getText() {
			// For example, parts "local", "test" and "users" give "local > test > users"; no parts
			// give an empty string.
			return parts.stream().map(StyledString::getString).collect(Collectors.joining(" > "));
		}
	}
}
