/*
 * Lists storage statistics as name/value rows. refresh asks StatsService for database or
 * collection statistics, converts the reply with ShellValueConverter, and flattens nested maps and
 * lists into dotted paths before filling the table on the UI thread. A flag set by a private
 * constructor switches to walking every collection of the database instead, with each figure named
 * after its collection. Each refresh builds a new StatsService on the tab's connection.
 */
package t3.eldanex.gui.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.StatsService;
import dbdoc.utils.document.DocumentRoot;
import t3.utils.mongo.ShellValueConverter;

/**
 * The statistics of a database (dbStats) or of one collection (collStats) as read by
 * {@link StatsService}: one row per figure, nested figures named by their path.
 */
public class StatisticsTab extends ServerTab {

	/**
	 * Time limit in milliseconds passed to every statistics request.
	 */
	private static final long TIMEOUT_MS = 30_000;

	private final String collection;
	/** Statistics of every collection of the database (each figure named after its collection). */
	private final boolean allCollections;
	final Table table;

	StatisticsTab(Composite parent, Connection2 connection, String database, String collection) {
		this(parent, connection, database, collection, false);
	}

	private StatisticsTab(Composite parent, Connection2 connection, String database, String collection, boolean allCollections) {
		super(parent, connection, database);
		this.collection = collection;
		this.allCollections = allCollections;
		table = createTable(body, 0, "Name", "Value");
		addButton("Refresh", this::refresh);
		refresh();
	}

	/** Opens the statistics of a collection, or of the database when {@code collection} is null. */
	public static StatisticsTab open(AppWindow window, Connection2 connection, String database, String collection) {
		StatisticsTab[] tab = new StatisticsTab[1];
		window.openTab((collection == null ? database : collection) + " - Statistics",
				folder -> tab[0] = new StatisticsTab(folder, connection, database, collection));
		return tab[0];
	}

	/** Opens the statistics of every collection of a database. */
	public static StatisticsTab openCollections(AppWindow window, Connection2 connection, String database) {
		StatisticsTab[] tab = new StatisticsTab[1];
		window.openTab(database + " - Collection Statistics",
				folder -> tab[0] = new StatisticsTab(folder, connection, database, null, true));
		return tab[0];
	}

	@Override
	public void refresh() {
		StatsService stats = new StatsService(connection);
		// In this mode a collection that returns no statistics is left out and the listing goes on
		// with the next one.
		if (allCollections) {
			runInBackground("Reading statistics", () -> {
				List<String[]> rows = new ArrayList<>();
				for (String name : connection.getClient().getDatabase(database).listCollectionNames()) {
					Pair<DocumentRoot, Throwable> result = stats.collectionStats(database, name, TIMEOUT_MS);
					if (result.getFirst() != null) {
						flatten(name, ShellValueConverter.convert(result.getFirst()), rows);
					}
				}
				return rows;
			}, rows -> fill(table, rows));
			return;
		}
		runInBackground("Reading statistics", () -> {
			// A null collection asks for the database statistics instead.
			Pair<DocumentRoot, Throwable> result = collection == null ? stats.databaseStats(database, TIMEOUT_MS)
					: stats.collectionStats(database, collection, TIMEOUT_MS);
			if (result.getSecond() != null) {
				// An error from the service is thrown again, wrapped when it is checked, so
				// runInBackground shows it in the status line.
				throw result.getSecond() instanceof RuntimeException e ? e : new IllegalStateException(result.getSecond());
			}
			List<String[]> rows = new ArrayList<>();
			if (result.getFirst() != null) {
				flatten("", ShellValueConverter.convert(result.getFirst()), rows);
			}
			return rows;
		}, rows -> fill(table, rows));
	}

	/**
	 * Maps add each key to the path, lists add each index, and any other value becomes one row.
	 * For example {storage: {size: 10}, shards: [a, b]} under path c gives c.storage.size=10,
	 * c.shards.0=a and c.shards.1=b. An empty map or list adds no row.
	 */
	private static void flatten(String path, Object value, List<String[]> rows) {
		if (value instanceof Map<?, ?> map) {
			for (Map.Entry<?, ?> e : map.entrySet()) {
				flatten(path.isEmpty() ? String.valueOf(e.getKey()) : path + "." + e.getKey(), e.getValue(), rows);
			}
		} else if (value instanceof List<?> list) {
			for (int i = 0; i < list.size(); i++) {
				flatten(path + "." + i, list.get(i), rows);
			}
		} else {
			rows.add(new String[] { path, String.valueOf(value) });
		}
	}
}
