/*
 * Reads collection and field names from MongoDB for the shell editor's Query Assist. The supplier
 * is asked for the current database on each call, so a change of database is picked up. Results
 * are cached by computeIfAbsent, which means a failed read is cached too: an empty list, or the
 * fields gathered before the failure, stay until clear() is called.
 */
package app.eldanex.mongodb.editor.assist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoException;
import com.mongodb.client.MongoDatabase;

/**
 * What Query Assist proposes from the server: the collection names of the editor's current
 * database and the field names (dotted paths) of a collection, read from a sample of its first
 * documents. Both are kept per database until {@link #clear()}.
 */
public class ContentAssistContext {

	/**
	 * Number of documents read per collection to collect field names.
	 */
	private static final int SAMPLE = 50;

	private final Supplier<MongoDatabase> database;
	/**
	 * Keyed by database name.
	 */
	private final Map<String, List<String>> collections = new HashMap<>();
	/**
	 * Keyed by "<database>.<collection>", so equal collection names in two databases stay apart.
	 */
	private final Map<String, Set<String>> fields = new HashMap<>();

	/** @param database the database the editor's scripts run on, null when there is none */
	public ContentAssistContext(Supplier<MongoDatabase> database) {
		this.database = database;
	}

	public List<String> getCollectionNames() {
		final MongoDatabase db = database.get();
		if (db == null) {
			return List.of();
		}
		return collections.computeIfAbsent(db.getName(), name -> {
			try {
				// A MongoException, for example a denied listCollections, is logged at debug level
				// and cached as an empty list.
				return db.listCollectionNames().into(new ArrayList<>());
			} catch (MongoException e) {
				Logger.debug(e, "Listing the collections for Query Assist failed");
				return List.of();
			}
		});
	}

	public Set<String> getFieldNames(String collection) {
		final MongoDatabase db = database.get();
		if (db == null) {
			return Set.of();
		}
		return fields.computeIfAbsent(db.getName() + "." + collection, key -> {
			// LinkedHashSet keeps the paths in first-seen order with no duplicates across the
			// sampled documents.
			final Set<String> names = new LinkedHashSet<>();
			try {
				// maxTime limits the sample query to two seconds on the server, so a slow
				// collection cannot hold up the popup for long.
				for (Document document : db.getCollection(collection).find().limit(SAMPLE).maxTime(2, TimeUnit.SECONDS)) {
					addPaths("", document, names);
				}
			} catch (MongoException e) {
				Logger.debug(e, "Sampling {} for Query Assist failed", collection);
			}
			return names;
		});
	}

	/**
	 * Walks embedded documents: {a: 1, b: {c: 2}} gives a, b and b.c. Arrays are not entered,
	 * because only Document values recurse.
	 */
	private static void addPaths(String prefix, Document document, Set<String> names) {
		for (Map.Entry<String, Object> entry : document.entrySet()) {
			names.add(prefix + entry.getKey());
			if (entry.getValue() instanceof Document) {
				addPaths(prefix + entry.getKey() + ".", (Document) entry.getValue(), names);
			}
		}
	}

	/** Forgets what was read, so the next proposals read the server again. */
	public void clear() {
		collections.clear();
		fields.clear();
	}
}
