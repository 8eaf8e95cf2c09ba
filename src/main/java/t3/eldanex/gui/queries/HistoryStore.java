package t3.eldanex.gui.queries;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Supplier;

import org.apache.commons.lang3.math.NumberUtils;
import org.pmw.tinylog.Logger;

import com.google.gson.JsonParser;

import t3.history.store.sqlite.pool.DatabaseFile;
import t3.history.store.sqlite.pool.DatabaseRegistry;
import t3.utils.query.QueryModel;

/**
 * The queries run in the tabs of one kind, newest first, at most {@link #MAX_ENTRIES}. They are
 * kept in the main file ({@code c.db}) of the history folder, which the history cleanup leaves
 * alone, so the list outlives a restart. It supplies the list the saved-queries dialog shows in
 * history mode.
 */
public class HistoryStore implements Supplier<List<QueryModel>> {

	/** How many queries the history of a kind keeps. */
	public static final int MAX_ENTRIES = 500;

	/** The queries run in collection tabs. */
	public static final HistoryStore COLLECTION = new HistoryStore("collection");

	private final String kind;

	public HistoryStore(String kind) {
		this.kind = kind;
	}

	private static String file() {
		return DatabaseFile.DIRECTORY.resolve("c.db").toString();
	}

	/** Work on the main history file, committed; nothing happens while it is claimed elsewhere. */
	private interface Work<T> {
		T run(Connection connection) throws SQLException;
	}

	private static synchronized <T> T inFile(Work<T> work, T otherwise) {
		String path = file();
		DatabaseFile file = DatabaseRegistry.lookup(path).orElse(null);
		if (file == null) {
			Logger.warn("The query history file is in use: {}", path);
			return otherwise;
		}
		try (Connection connection = file.getConnection()) {
			try (Statement statement = connection.createStatement()) {
				statement.execute("CREATE TABLE IF NOT EXISTS query_history (id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " kind TEXT NOT NULL, query TEXT NOT NULL, content TEXT NOT NULL, time INTEGER NOT NULL)");
			}
			T result = work.run(connection);
			connection.commit();
			return result;
		} catch (SQLException e) {
			Logger.error(e, "Query history: {}", path);
			return otherwise;
		} finally {
			DatabaseRegistry.release(path);
		}
	}

	/** Adds a query that was run; running the same query again moves it to the top. */
	public void add(QueryModel query) {
		QueryModel entry = new QueryModel(query);
		entry.setName(null);
		entry.setParentFolder(null);
		entry.setId(UUID.randomUUID().toString());
		String text = entry.toString();
		inFile(connection -> {
			try (PreparedStatement delete = connection.prepareStatement("DELETE FROM query_history WHERE kind = ? AND query = ?")) {
				delete.setString(1, kind);
				delete.setString(2, text);
				delete.executeUpdate();
			}
			try (PreparedStatement insert = connection.prepareStatement(
					"INSERT INTO query_history (kind, query, content, time) VALUES (?, ?, ?, ?)")) {
				insert.setString(1, kind);
				insert.setString(2, text);
				insert.setString(3, entry.toJson().toString());
				insert.setLong(4, System.currentTimeMillis());
				insert.executeUpdate();
			}
			try (PreparedStatement trim = connection.prepareStatement("DELETE FROM query_history WHERE kind = ? AND id NOT IN"
					+ " (SELECT id FROM query_history WHERE kind = ? ORDER BY id DESC LIMIT ?)")) {
				trim.setString(1, kind);
				trim.setString(2, kind);
				trim.setInt(3, MAX_ENTRIES);
				trim.executeUpdate();
			}
			return null;
		}, null);
	}

	/** The queries run, newest first. */
	@Override
	public List<QueryModel> get() {
		return inFile(connection -> {
			List<QueryModel> queries = new ArrayList<>();
			try (PreparedStatement select = connection.prepareStatement(
					"SELECT id, content, time FROM query_history WHERE kind = ? ORDER BY id DESC")) {
				select.setString(1, kind);
				try (ResultSet rows = select.executeQuery()) {
					while (rows.next()) {
						QueryModel query = QueryModel.fromJson(JsonParser.parseString(rows.getString(2)).getAsJsonObject());
						query.setId(String.valueOf(rows.getLong(1)));
						query.setTimestamp(rows.getLong(3));
						queries.add(query);
					}
				}
			}
			return queries;
		}, new ArrayList<>());
	}

	/** The queries run whose text (as lists show it) contains {@code filter}, newest first. */
	public List<QueryModel> search(String filter, boolean matchCase) {
		String part = filter == null ? "" : matchCase ? filter : filter.toLowerCase(Locale.ROOT);
		List<QueryModel> found = new ArrayList<>();
		for (QueryModel query : get()) {
			String text = matchCase ? query.toString() : query.toString().toLowerCase(Locale.ROOT);
			if (text.contains(part)) {
				found.add(query);
			}
		}
		return found;
	}

	/** Removes entries listed by {@link #get()}; true when any was removed. */
	public boolean delete(List<? extends BookmarkItem> items) {
		return inFile(connection -> {
			int removed = 0;
			try (PreparedStatement delete = connection.prepareStatement("DELETE FROM query_history WHERE kind = ? AND id = ?")) {
				for (BookmarkItem item : items) {
					long id = NumberUtils.toLong(item.getId(), -1);
					if (id >= 0) {
						delete.setString(1, kind);
						delete.setLong(2, id);
						removed += delete.executeUpdate();
					}
				}
			}
			return removed > 0;
		}, false);
	}

	/** Removes every entry of this kind. */
	public void clear() {
		inFile(connection -> {
			try (PreparedStatement delete = connection.prepareStatement("DELETE FROM query_history WHERE kind = ?")) {
				delete.setString(1, kind);
				delete.executeUpdate();
			}
			return null;
		}, null);
	}
}
