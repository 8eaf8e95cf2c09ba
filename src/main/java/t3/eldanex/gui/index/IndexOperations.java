/*
 * Stateless helpers that reach the server through a Connection2 and reach the main window's tree;
 * every call gets a fresh collection handle. Listing reads three sources, of which only the index
 * list itself must succeed, while create, drop and hide let server errors reach their caller.
 */
package t3.eldanex.gui.index;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.IndexOptions;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ConnectionSelection;
import app.utils.connman.Connection2;
import app.utils.gui.dialogs.MessageBoxes;
import t3.eldanex.gui.index.model.IndexModel;
import t3.eldanex.gui.index.model.IndexSpecEditor;
import t3.utils.tree.CollectionRef;
import t3.utils.tree.Database;
import t3.utils.tree.DatabaseRef;

/*
 * The index operations of the index manager on the server: list with sizes and usage, create,
 * drop, hide and unhide.
 */
class IndexOperations {

	private static MongoCollection<Document> collection(Connection2 connection, String database, String collection) {
		return connection.getMongoDatabase(database).getCollection(collection);
	}

	/** Whether the collection is a time-series collection. */
	boolean isTimeSeries(Connection2 connection, String database, String collection) {
		try {
			// The collection list is filtered by name, so first() is null when the collection does
			// not exist, which counts as not time-series.
			Document info = connection.getMongoDatabase(database).listCollections()
					.filter(new Document("name", collection)).first();
			return info != null && "timeseries".equals(info.getString("type"));
		} catch (MongoException e) {
			// A server error is logged and also answered with false.
			Logger.warn(e, "Could not read the type of {}.{}", database, collection);
			return false;
		}
	}

	/** Whether indexes may be changed on the connection: it is not set to read-only. */
	boolean canModify(Connection2 connection, String database, String collection, String indexName) {
		// True when the settings are absent or not read-only; false only for a null connection or
		// read-only settings.
		return connection != null && !(connection.getSettings() != null && connection.getSettings().isReadOnly());
	}

	/**
	 * The indexes of the collection with their sizes ({@code collStats}) and usage
	 * ({@code $indexStats}); null, after showing the server's error, when they cannot be listed.
	 */
	List<IndexModel> listIndexes(Connection2 connection, String database, String collection) {
		List<Document> specs = new ArrayList<>();
		try {
			// Only this read is required: on failure the user sees the error and null is returned.
			collection(connection, database, collection).listIndexes().into(specs);
		} catch (MongoException e) {
			Logger.warn(e, "Could not list the indexes of {}.{}", database, collection);
			// getCurrent is null off the UI thread, and then the error box gets no parent shell.
			Display display = Display.getCurrent();
			MessageBoxes.showError(display == null ? null : display.getActiveShell(), "List indexes", e.getMessage());
			return null;
		}
		Document sizes = new Document();
		try {
			// Sizes come from the indexSizes map of collStats; a failure or a reply without that
			// map leaves every size null.
			Document stats = connection.runCommand(database, new Document("collStats", collection));
			if (stats.get("indexSizes") instanceof Document) {
				sizes = stats.get("indexSizes", Document.class);
			}
		} catch (MongoException e) {
			Logger.info("No index sizes for {}.{}: {}", database, collection, e.getMessage());
		}
		Document usage = new Document();
		try {
			// $indexStats gives one document per index, whose accesses hold ops and since; for
			// example, 42 ops give "42 since " followed by the formatted date.
			for (Document d : collection(connection, database, collection)
					.aggregate(List.of(new Document("$indexStats", new Document())))) {
				Document accesses = d.get("accesses", Document.class);
				if (accesses != null) {
					Object since = accesses.get("since");
					usage.put(d.getString("name"), accesses.get("ops") + " since "
							+ (since instanceof Date ? app.utils.DateFormatter.format(since) : String.valueOf(since)));
				}
			}
		} catch (MongoException e) {
			// Usage is optional as well: errors are logged and the entries stay null.
			Logger.info("No index usage for {}.{}: {}", database, collection, e.getMessage());
		}
		List<IndexModel> indexes = new ArrayList<>();
		for (Document spec : specs) {
			String name = spec.getString("name");
			// Size and usage are looked up by index name, and a missing entry gives null for
			// either.
			indexes.add(new IndexModel(spec, (Number) sizes.get(name), usage.getString(name)));
		}
		return indexes;
	}

	/** The names of the collection's indexes, for a paste that must not reuse them. */
	List<String> getIndexNames(Connection2 connection, String database, String collection) {
		List<String> names = new ArrayList<>();
		// No catch here, so a server error goes to the caller.
		for (Document d : collection(connection, database, collection).listIndexes()) {
			names.add(d.getString("name"));
		}
		return names;
	}

	/** Drops the index. */
	void dropIndex(Connection2 connection, String database, String collection, String indexName) {
		collection(connection, database, collection).dropIndex(indexName);
	}

	/** Creates the index; with {@code replace} the index {@code oldName} is dropped first. */
	void createIndex(Connection2 connection, String database, String collection, Document keys, IndexOptions options,
			boolean replace, String oldName) {
		// A null or empty oldName skips the drop. The drop comes first so the name is free; if
		// createIndex then fails, neither index exists.
		if (replace && oldName != null && !oldName.isEmpty()) {
			dropIndex(connection, database, collection, oldName);
		}
		collection(connection, database, collection).createIndex(keys, options);
	}

	/** Hides the index from the query planner, or shows it again ({@code collMod}). */
	void setHidden(Connection2 connection, String database, String collection, String indexName, boolean hidden) {
		// collMod with an index subdocument of name and hidden flag, for example {collMod:
		// "orders", index: {name: "a_1", hidden: true}}.
		connection.runCommand(database, new Document("collMod", collection)
				.append("index", new Document("name", indexName).append("hidden", hidden)));
	}

	/** The collection's node in the connection tree, or null when the tree does not show it. */
	CollectionRef findCollection(Connection2 connection, String database, String collection) {
		// Each step yields null when the step before it did, so a missing window, tree, connection
		// node or database node all give null.
		ConnectionSelection tree = AppWindow.getInstance() == null ? null : AppWindow.getInstance().getConnectionTree();
		Database root = tree == null || connection == null ? null : tree.getContentProvider().findDatabaseNode(connection);
		DatabaseRef db = root == null ? null : root.findDatabase(database);
		return db == null ? null : db.findCollection(collection);
	}

	/** After an index was built: the collection's node in the tree shows the indexes again. */
	void runBuild(CollectionRef collection, IndexSpecEditor built, IndexSpecEditor requested, String oldName) {
		// Only the tree is refreshed; a null collection means the tree does not show it, and
		// nothing happens.
		if (collection != null) {
			AppWindow.getInstance().refreshCollection(collection);
		}
	}

	/** After a failed build: the collection's node forgets the indexes it read. */
	void reset(CollectionRef collection) {
		if (collection != null) {
			collection.invalidate();
		}
	}
}
