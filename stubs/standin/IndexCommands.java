/*
 * Keeps hidden-index flags per backend in a shared weak map keyed "db.collection.index". collMod
 * writes these flags, listIndexes applies them to the backend's answer, and dropped clears them.
 * collStats adds estimated index sizes to the backend's answer.
 */
package standin;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import de.bwaldvogel.mongo.MongoBackend;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import io.netty.channel.Channel;

/**
 * Index commands the in-memory backend of the MongoDB stand-in lacks: hiding and unhiding an
 * index ({@code collMod} with {@code index: {name, hidden}}), shown in {@code listIndexes}, and
 * the size of each index in {@code collStats} ({@code indexSizes}, the bytes of the indexed
 * values of the collection's documents).
 */
final class IndexCommands {

	/** Hidden indexes of each backend, as "db.collection.index". */
	private static final Map<MongoBackend, Set<String>> HIDDEN = new WeakHashMap<>();

	private IndexCommands() {
	}

	private static List<Document> indexes(MongoBackend backend, Channel channel, String database, String collection) {
		Document cursor = (Document) backend.handleCommand(channel, database, "listIndexes",
				new Document("listIndexes", collection)).get("cursor");
		return (List<Document>) cursor.get("firstBatch");
	}

	static synchronized Document collMod(MongoBackend backend, Channel channel, String database, Document query) {
		String collection = (String) query.get("collMod");
		Document index = (Document) query.get("index");
		// A real collMod takes many options and can also name an index by keyPattern; this stub
		// accepts only index with a name and a Boolean hidden.
		if (index == null || !(index.get("hidden") instanceof Boolean)) {
			throw new MongoServerError(72, "InvalidOptions", "collMod takes only index: {name, hidden} here");
		}
		String name = (String) index.get("name");
		Document spec = indexes(backend, channel, database, collection).stream()
				.filter(i -> name != null && name.equals(i.get("name"))).findFirst()
				.orElseThrow(() -> new MongoServerError(27, "IndexNotFound", "cannot find index " + name + " for ns " + database + "." + collection));
		if ("_id_".equals(spec.get("name"))) {
			throw new MongoServerError(72, "InvalidOptions", "cannot hide _id index");
		}
		String key = database + "." + collection + "." + name;
		Set<String> hidden = HIDDEN.computeIfAbsent(backend, b -> new HashSet<>());
		boolean old = hidden.contains(key);
		if (Boolean.TRUE.equals(index.get("hidden"))) {
			hidden.add(key);
		} else {
			hidden.remove(key);
		}
		return new Document("hidden_old", old).append("hidden_new", index.get("hidden")).append("ok", 1.0);
	}

	/** The backend's answer with the hidden flag of each hidden index. */
	static synchronized Document listIndexes(MongoBackend backend, String database, Document query, Document answer) {
		Set<String> hidden = HIDDEN.computeIfAbsent(backend, b -> new HashSet<>());
		Document cursor = (Document) answer.get("cursor");
		for (Document index : (List<Document>) cursor.get("firstBatch")) {
			String key = database + "." + query.get("listIndexes") + "." + index.get("name");
			if (hidden.contains(key)) {
				index.put("hidden", true);
			} else if (Boolean.TRUE.equals(index.get("hidden"))) {
				hidden.add(key);
			}
		}
		return answer;
	}

	/** After {@code dropIndexes} or {@code drop}: a later index of the same name is not hidden. */
	static synchronized Document dropped(MongoBackend backend, String database, String collection, Document answer) {
		HIDDEN.computeIfAbsent(backend, b -> new HashSet<>()).removeIf(k -> k.startsWith(database + "." + collection + "."));
		return answer;
	}

	/** The backend's answer with {@code indexSizes} and {@code totalIndexSize}. */
	static Document collStats(MongoBackend backend, Channel channel, String database, Document query, Document answer) {
		String collection = (String) query.get("collStats");
		Document found = (Document) backend.handleCommand(channel, database, "find",
				new Document("find", collection).append("batchSize", Integer.MAX_VALUE)).get("cursor");
		List<Document> documents = (List<Document>) found.get("firstBatch");
		Document sizes = new Document();
		long total = 0;
		for (Document index : indexes(backend, channel, database, collection)) {
			long size = 0;
			for (Document d : documents) {
				for (Map.Entry<String, Object> k : ((Document) index.get("key")).entrySet()) {
					Object v = d.get(k.getKey());
					// Sizes are string lengths of key names and values, not the storage bytes a
					// real server reports.
					size += 1 + k.getKey().length() + String.valueOf(v).length();
				}
			}
			sizes.put((String) index.get("name"), size);
			total += size;
		}
		answer.put("indexSizes", sizes);
		answer.put("totalIndexSize", total);
		return answer;
	}
}
