/*
 * Persists one default find query per connection, database and collection in a single JSON file,
 * each under a key made of the connection id, database and collection joined by slashes. Each save
 * reads the whole file, changes one entry and writes everything back; load reads the file again on
 * every call. Both methods are synchronized, so two saves through one store cannot interleave
 * their reads and writes.
 */
package t3.utils.collectionview;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import app.utils.connman.Connection2;

/**
 * The default query of each collection, per connection: loaded whenever the collection is opened.
 * Kept as one JSON document in the settings file {@code collection-default-queries.settings}.
 */
final class DefaultQueryStore {

	private final Path file;

	DefaultQueryStore() {
		this(AppPaths.settingsFile("collection-default-queries.settings"));
	}

	DefaultQueryStore(Path file) {
		this.file = file;
	}

	private static String key(Connection2 connection, String database, String collection) {
		// For example, connection id c1, database shop and collection orders give the key
		// c1/shop/orders.
		return connection.getId() + "/" + database + "/" + collection;
	}

	/** Stores the query as the collection's default; null clears it. */
	synchronized void save(Connection2 connection, String database, String collection, CollectionBookmark query) {
		Document all = read();
		if (query == null) {
			all.remove(key(connection, database, collection));
		} else {
			all.put(key(connection, database, collection), query.toDocument());
		}
		try {
			// The settings directory may not exist yet; createDirectories does nothing when it
			// already does. A write failure is only logged, and save returns normally.
			Files.createDirectories(file.toAbsolutePath().getParent());
			Files.writeString(file, all.toJson());
		} catch (IOException e) {
			Logger.error(e, "Cannot write the default queries to {}", file);
		}
	}

	/** The collection's default query; the empty query when none is set. */
	synchronized CollectionBookmark load(Connection2 connection, String database, String collection) {
		Document stored = read().get(key(connection, database, collection), Document.class);
		CollectionBookmark query = new CollectionBookmark(stored);
		// With no stored default the filter, projection and sort are {} rather than empty, so the
		// inputs show an empty object.
		if (stored == null) {
			query.setFilter("{}");
			query.setProjection("{}");
			query.setSort("{}");
		}
		return query;
	}

	private Document read() {
		try {
			// A missing file, an unreadable file or invalid JSON all yield an empty document. load
			// then returns the empty query, and the next save writes a new file over the old
			// content.
			return Files.exists(file) ? Document.parse(Files.readString(file)) : new Document();
		} catch (IOException | RuntimeException e) {
			Logger.error(e, "Cannot read the default queries from {}", file);
			return new Document();
		}
	}
}
