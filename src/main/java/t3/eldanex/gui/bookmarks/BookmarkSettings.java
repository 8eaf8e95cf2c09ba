/*
 * Provides the fixed set of saved-query stores, each one a SavedQueryManager with its own kind
 * name. A store created with a file loads it once in the constructor, entry by entry. After that,
 * every successful save or remove rewrites the whole file and then runs the registered listeners.
 * Stores without a file only keep their queries in memory, but they still notify listeners. The
 * class also maps a My-resources query to its stored SQL query and checks session ids against a
 * fixed default session.
 */
package t3.eldanex.gui.bookmarks;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.handlers.OverviewPanel;
import app.utils.AppPaths;
import t3.eldanex.gui.saved.SavedQueryManager;
import t3.eldanex.gui.sqltab.SqlQuery;
import t3.eldanex.gui.types.BaseTypeProvider;
import t3.sharing.BookmarkQuery;
import t3.utils.query.QueryModel;
import t3.utils.saved.ui.dialog.ShareResult;

/**
 * A kind of saved queries (bookmarks): the search tab queries, the SQL tab queries, the
 * IntelliShell's scripts and the sessions the aggregation bookmarks belong to. Each kind is a saved
 * query store of its own and keeps the session ids known to it. The SQL tab's queries are kept in
 * the settings file {@code sql-bookmark.settings}, the IntelliShell's scripts in
 * {@code intellishell-bookmark.settings}: read when first used, written after each change.
 */
public final class BookmarkSettings extends SavedQueryManager {

	/** Saved queries of the search (find) tab. */
	public static final BookmarkSettings SEARCH = new BookmarkSettings("search", null);

	/** Saved queries of the SQL tab. */
	public static final BookmarkSettings SQL = new BookmarkSettings("sql", AppPaths.settingsFile("sql-bookmark.settings"));

	/** Scripts saved in the IntelliShell. */
	public static final BookmarkSettings INTELLI_SHELL = new BookmarkSettings("intellishell",
			AppPaths.settingsFile("intellishell-bookmark.settings"));

	/** Sessions the aggregation bookmarks are filed under. */
	public static final BookmarkSettings SESSIONS = new BookmarkSettings("sessions", null);

	/** The session every bookmark without a (valid) session falls back to; fixed across runs. */
	private static final UUID DEFAULT_SESSION_ID =
			UUID.nameUUIDFromBytes("default-session".getBytes(StandardCharsets.UTF_8));

	private final String kind;
	/**
	 * Session ids this kind accepts, besides the default; a concurrent set so it can be read and
	 * changed from several threads.
	 */
	private final Set<UUID> ids = ConcurrentHashMap.newKeySet();

	/** The file the queries are kept in, or null to keep them for the session only. */
	private final Path file;

	/**
	 * A copy-on-write list, so a listener may add or remove listeners while write() is running
	 * them.
	 */
	private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

	private BookmarkSettings(String kind, Path file) {
		this.kind = kind;
		this.file = file;
		if (file != null && Files.exists(file)) {
			try {
				// Each entry is parsed on its own, so one bad entry is logged and skipped while
				// the rest still load. An unreadable file or a missing "queries" list only logs,
				// and the store starts empty.
				for (Document query : Document.parse(Files.readString(file)).getList("queries", Document.class)) {
					try {
						// super.save is called rather than this.save, so loading neither rewrites
						// the file nor runs the listeners. The kind string decides whether an
						// entry is read as a script or as a SQL query.
						super.save("intellishell".equals(kind) ? OverviewPanel.fromDocument(query)
								: SqlQuery.fromDocument(query, new AtomicBoolean()));
					} catch (RuntimeException e) {
						Logger.error(e, "Cannot read a saved query from {}", file);
					}
				}
			} catch (IOException | RuntimeException e) {
				Logger.error(e, "Cannot read the saved queries from {}", file);
			}
		}
	}

	@Override
	public synchronized ShareResult save(BookmarkItem item) {
		ShareResult result = super.save(item);
		// The file is written only after the in-memory save succeeded. If the write fails, the
		// failure is returned even though the query is already held in memory.
		return result.isSaved() ? write() : result;
	}

	@Override
	public synchronized boolean remove(String id) {
		// True only when the query was found and removed and the file was then written.
		return super.remove(id) && write().isSaved();
	}

	/**
	 * The saved SQL query that a query of My resources stands for (a {@link BookmarkQuery} with the SQL
	 * type and the SQL query's id), or null.
	 */
	public static SqlQuery sqlQueryOf(QueryModel query) {
		// A match needs a BookmarkQuery whose settings carry the SQL type id and an id found among
		// SQL's items; anything else gives null.
		return query instanceof BookmarkQuery bookmark && BaseTypeProvider.getSqlTypeId().equals(bookmark.getSettings().getTypeId())
				? (SqlQuery) SQL.getItems().stream().filter(item -> item.getId().equals(query.getId())).findFirst().orElse(null)
				: null;
	}

	/** Has {@code listener} run after every saved change of the queries. */
	public void addListener(Runnable listener) {
		listeners.add(listener);
	}

	public void removeListener(Runnable listener) {
		listeners.remove(listener);
	}

	private ShareResult write() {
		if (file != null) {
			// Items are written as OverviewPanel scripts or cast to SqlQuery, so a file-backed
			// store must hold only those two types.
			List<Document> queries = getItems().stream().map(item -> item instanceof OverviewPanel script ? script.toDocument()
					: ((SqlQuery) item).toDocument()).toList();
			try {
				// toAbsolutePath makes sure a bare file name still has a parent directory to
				// create.
				Files.createDirectories(file.toAbsolutePath().getParent());
				Files.writeString(file, new Document("queries", queries).toJson());
			} catch (IOException e) {
				Logger.error(e, "Cannot write the saved queries to {}", file);
				return ShareResult.failed(e.getMessage());
			}
		}
		// Listeners run after a successful write, or directly when there is no file; after a
		// failed write they do not run.
		listeners.forEach(Runnable::run);
		return ShareResult.saved();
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
		// A null id is never valid.
		return id != null && (DEFAULT_SESSION_ID.equals(id) || ids.contains(id));
	}

	@Override
	public String toString() {
		return kind;
	}
}
