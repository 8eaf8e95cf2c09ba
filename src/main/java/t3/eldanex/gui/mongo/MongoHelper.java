/*
 * Static look-ups against a MongoDB connection: one reads a collection's entry from the cluster's
 * config database, one reads listCollections, and callSafely turns any exception into a fallback
 * value.
 */
package t3.eldanex.gui.mongo;

import java.util.Optional;
import java.util.concurrent.Callable;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoDatabase;

import app.utils.connman.Connection2;

/**
 * Small server look-ups that callers may run without failing.
 */
public final class MongoHelper {

	private MongoHelper() {
	}

	/** The call's result, or {@code fallback} when it throws. */
	public static <T> T callSafely(Callable<T> call, T fallback) {
		try {
			return call.call();
		} catch (Exception e) {
			// Any Exception, checked or not, is logged at debug level only; Errors still
			// propagate.
			Logger.debug(e, "Look-up failed");
			return fallback;
		}
	}

	/** Whether the collection is sharded: the cluster's {@code config.collections} has a key for it. */
	public static boolean hasShardKey(Connection2 connection, String database, String collection) {
		// The entry's id is the namespace, such as "shop.orders"; a failing query throws here, so
		// callers can wrap this call in callSafely.
		Document entry = connection.getMongoDatabase("config").getCollection("collections")
				.find(new Document("_id", database + "." + collection)).first();
		return entry != null && entry.get("key") != null && !Boolean.TRUE.equals(entry.get("dropped"));
	}

	/** The {@code listCollections} entry of the named collection, if the database has it. */
	public static Optional<Document> findCollection(MongoDatabase database, String name) {
		return Optional.ofNullable(database.listCollections().filter(new Document("name", name)).first());
	}
}
