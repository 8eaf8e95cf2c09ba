/*
 * Persists the SQL query history as one JSON document per line and rebuilds the list on every
 * read, so the file is the only state. add reads the whole file, puts the new query first and
 * rewrites at most HistoryStore.MAX_ENTRIES lines. Both methods synchronize on the instance, so a
 * write and a read in this process do not interleave.
 */
package t3.eldanex.gui.sqltab;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import t3.eldanex.gui.queries.HistoryStore;

/**
 * The SQL queries run in SQL tabs, newest first, at most {@link HistoryStore#MAX_ENTRIES}, kept as
 * JSON lines in the settings file {@code sql-history.settings}. It supplies the list the
 * saved-queries dialog shows in history mode.
 */
public final class SqlQueryHistory implements Supplier<List<SqlQuery>> {

	private static final SqlQueryHistory INSTANCE = new SqlQueryHistory(AppPaths.settingsFile("sql-history.settings"));

	private final Path file;

	SqlQueryHistory(Path file) {
		this.file = file;
	}

	public static SqlQueryHistory getInstance() {
		return INSTANCE;
	}

	/** Adds a query that was run; running the same text again moves it to the top. */
	public synchronized void add(SqlQuery query) {
		List<SqlQuery> entries = get();
		// Any older entry with the same stripped text is dropped before the new one goes first.
		entries.removeIf(query::sameContent);
		entries.add(0, query);
		List<String> lines = new ArrayList<>();
		// Entries past the limit are cut here; when the list is full, adding a new text drops the
		// oldest entry.
		for (SqlQuery entry : entries.subList(0, Math.min(HistoryStore.MAX_ENTRIES, entries.size()))) {
			lines.add(entry.toDocument().toJson());
		}
		try {
			// The settings folder may not exist on first use.
			Files.createDirectories(file.toAbsolutePath().getParent());
			Files.write(file, lines);
		} catch (IOException e) {
			Logger.error(e, "Cannot write the SQL history to {}", file);
		}
	}

	@Override
	public synchronized List<SqlQuery> get() {
		List<SqlQuery> entries = new ArrayList<>();
		try {
			if (Files.exists(file)) {
				for (String line : Files.readAllLines(file)) {
					entries.add(SqlQuery.fromDocument(Document.parse(line), new AtomicBoolean()));
				}
			}
		} catch (IOException | RuntimeException e) {
			Logger.error(e, "Cannot read the SQL history from {}", file);
		}
		return entries;
	}
}
