/*
 * Runs the dbStats and collStats commands through Connection2.runCommand and converts the BSON
 * replies into DocumentRoot trees by a recursive walk. Results come back as a Pair of tree and
 * error instead of being thrown, so a background job such as StatsCache's can complete a future
 * from either side. collectionStats falls back to an aggregate with a $collStats stage when the
 * plain command fails.
 */
package app.utils.connman;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.math3.util.Pair;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import dbdoc.utils.document.ArrayField;
import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.DocumentRoot;
import dbdoc.utils.document.FieldType;
import dbdoc.utils.document.ObjectField;

/**
 * Reads storage statistics (dbStats, collStats) of a connection and returns them as
 * document-model trees. Each call runs the command with a server-side time limit.
 */
public class StatsService {

	private final Connection2 connection;

	/**
	 * @param connection the connection to ask
	 */
	public StatsService(Connection2 connection) {
		this.connection = Objects.requireNonNull(connection);
	}

	/**
	 * Runs dbStats on a database.
	 *
	 * @param database the database name
	 * @param timeoutMs the server-side time limit, 0 or less for none
	 * @return the statistics (count, dataSize, storageSize, indexes...) and null, or null and the
	 *         error
	 */
	public Pair<DocumentRoot, Throwable> databaseStats(String database, long timeoutMs) {
		Document command = new Document("dbStats", 1);
		// maxTimeMS is added only for a positive limit: 10000 asks the server to stop after 10 s,
		// while 0 sends the command with no limit.
		if (timeoutMs > 0) {
			command.append("maxTimeMS", timeoutMs);
		}
		try {
			return new Pair<>(toDocumentRoot(connection.runCommand(database, command)), null);
		} catch (RuntimeException e) {
			return new Pair<>(null, e);
		}
	}

	/**
	 * Runs collStats on a collection; where the command is not available the $collStats
	 * aggregation stage is used instead.
	 *
	 * @param database the database name
	 * @param collection the collection name
	 * @param timeoutMs the server-side time limit, 0 or less for none
	 * @return the statistics (count, size, storageSize, nindexes...) and null, or null and the
	 *         error
	 */
	public Pair<DocumentRoot, Throwable> collectionStats(String database, String collection, long timeoutMs) {
		Document command = new Document("collStats", collection);
		if (timeoutMs > 0) {
			command.append("maxTimeMS", timeoutMs);
		}
		try {
			return new Pair<>(toDocumentRoot(connection.runCommand(database, command)), null);
		} catch (RuntimeException e) {
			// Any failure of collStats, not only an unsupported command, triggers the fallback.
			try {
				return new Pair<>(aggregateCollectionStats(database, collection, timeoutMs), null);
			} catch (RuntimeException e2) {
				// If the fallback fails too, its error is attached as suppressed and the original
				// collStats error is returned.
				e.addSuppressed(e2);
				return new Pair<>(null, e);
			}
		}
	}

	private DocumentRoot aggregateCollectionStats(String database, String collection, long timeoutMs) {
		// An aggregate command needs a cursor field, and an empty one takes the default batch;
		// storageStats with no options asks the stage for its storage section.
		Document command = new Document("aggregate", collection)
				.append("pipeline", List.of(new Document("$collStats", new Document("storageStats", new Document()))))
				.append("cursor", new Document());
		if (timeoutMs > 0) {
			command.append("maxTimeMS", timeoutMs);
		}
		Document reply = connection.runCommand(database, command);
		Document cursor = reply.get("cursor", Document.class);
		List<?> batch = cursor == null ? null : cursor.get("firstBatch", List.class);
		// Only the first document of the first batch is read; an empty or missing batch gives a
		// null tree, which collectionStats returns as a result with no error.
		if (batch == null || batch.isEmpty() || !(batch.get(0) instanceof Document)) {
			return null;
		}
		// Only the storageStats subdocument is converted, not the whole stage output.
		Document storage = ((Document) batch.get(0)).get("storageStats", Document.class);
		return storage == null ? null : toDocumentRoot(storage);
	}

	/**
	 * Turns a BSON document into a document-model tree.
	 *
	 * @param document the BSON document
	 * @return the tree, keyed by "_id"; null for null
	 */
	public static DocumentRoot toDocumentRoot(Document document) {
		if (document == null) {
			return null;
		}
		DocumentRoot root = new DocumentRoot("", "_id");
		// Each top-level field of the reply becomes one child, in the reply's order.
		for (Map.Entry<String, Object> e : document.entrySet()) {
			root.add(toNode(e.getKey(), e.getValue()));
		}
		return root;
	}

	private static DocumentEventListener toNode(String name, Object value) {
		// Any Map, including a nested BSON Document, becomes an object node whose entries are
		// converted recursively, with keys turned into strings.
		if (value instanceof Map) {
			ObjectField obj = new ObjectField(name);
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				obj.add(toNode(String.valueOf(e.getKey()), e.getValue()));
			}
			return obj;
		}
		if (value instanceof List) {
			ArrayField arr = new ArrayField(name);
			for (Object o : (List<?>) value) {
				// Array elements get empty names and may themselves be maps or lists.
				arr.add(toNode("", o));
			}
			return arr;
		}
		// Everything else becomes a leaf that keeps the raw value and the type typeOf finds for
		// it.
		return new DocumentEventListener(name, typeOf(value), value);
	}

	/**
	 * Tests run in order, and CodeWithScope must come before Code because it is a subclass of Code
	 * and would otherwise be typed as plain code.
	 */
	private static FieldType typeOf(Object v) {
		if (v == null) {
			return FieldType.NULL;
		} else if (v instanceof String) {
			return FieldType.STRING;
		} else if (v instanceof Integer) {
			return FieldType.NUMBER_INT;
		} else if (v instanceof Long) {
			return FieldType.NUMBER_LONG;
		} else if (v instanceof Double || v instanceof Float) {
			return FieldType.NUMBER;
		} else if (v instanceof Decimal128) {
			return FieldType.NUMBER_DECIMAL;
		} else if (v instanceof Boolean) {
			return FieldType.BOOLEAN;
		} else if (v instanceof Date) {
			return FieldType.DATE;
		} else if (v instanceof ObjectId) {
			return FieldType.OBJECT_ID;
		} else if (v instanceof BsonTimestamp) {
			return FieldType.TIMESTAMP;
		} else if (v instanceof Binary || v instanceof byte[]) {
			return FieldType.BINARY;
		} else if (v instanceof java.util.UUID) {
			return FieldType.UUID;
		} else if (v instanceof Pattern || v instanceof BsonRegularExpression) {
			return FieldType.REGEX;
		} else if (v instanceof CodeWithScope) {
			return FieldType.CODE_WITH_SCOPE;
		} else if (v instanceof Code) {
			return FieldType.CODE;
		} else if (v instanceof Symbol) {
			return FieldType.SYMBOL;
		} else if (v instanceof MinKey) {
			return FieldType.MIN_KEY;
		} else if (v instanceof MaxKey) {
			return FieldType.MAX_KEY;
		}
		// Any value not listed above is typed UNKNOWN rather than rejected.
		return FieldType.UNKNOWN;
	}
}
