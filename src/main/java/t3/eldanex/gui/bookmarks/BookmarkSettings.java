package t3.eldanex.gui.bookmarks;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import t3.eldanex.gui.saved.SavedQueryManager;

/**
 * A kind of saved queries (bookmarks): the search tab queries, the SQL tab queries and the
 * sessions the aggregation bookmarks belong to. Each kind is a saved query store of its own and
 * keeps the session ids known to it.
 */
public final class BookmarkSettings extends SavedQueryManager {

	/** Saved queries of the search (find) tab. */
	public static final BookmarkSettings SEARCH = new BookmarkSettings("search");

	/** Saved queries of the SQL tab. */
	public static final BookmarkSettings SQL = new BookmarkSettings("sql");

	/** Sessions the aggregation bookmarks are filed under. */
	public static final BookmarkSettings SESSIONS = new BookmarkSettings("sessions");

	/** The session every bookmark without a (valid) session falls back to; fixed across runs. */
	private static final UUID DEFAULT_SESSION_ID =
			UUID.nameUUIDFromBytes("default-session".getBytes(StandardCharsets.UTF_8));

	private final String kind;
	private final Set<UUID> ids = ConcurrentHashMap.newKeySet();

	private BookmarkSettings(String kind) {
		this.kind = kind;
	}

	/**
	 * Returns the id of the default session.
	 */
	public static UUID getDefaultSessionId() {
		return DEFAULT_SESSION_ID;
	}

	/**
	 * Returns true when the id is the default session or an id known to this kind.
	 */
	public boolean isValid(UUID id) {
		return id != null && (DEFAULT_SESSION_ID.equals(id) || ids.contains(id));
	}

	@Override
	public String toString() {
		return kind;
	}
}
