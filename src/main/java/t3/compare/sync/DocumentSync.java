/*
 * Applies one difference from a compare result to the MongoDB collection on the side opposite the
 * chosen origin. Each call takes the origin's and the other document from the DocPair, resolves
 * the opposite collection from the config's database and collection names on that side's
 * connection, and writes there at once. syncField falls back to syncDocument when either document
 * is missing.
 */
package t3.compare.sync;

import org.bson.Document;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.Updates;

import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.sync.ui.DocPair;
import app.utils.connman.Connection2;
import t3.utils.document.compare.DocComparer;
import t3.utils.merge.MergeSide;

/**
 * Writes a difference from one side of a comparison to the other: a whole document (copied, or
 * deleted where the side it comes from has none) or one field (set, or unset).
 */
public class DocumentSync {

	private final ComparisonConfig config;
	private final Connection2 sourceConnection;
	private final Connection2 targetConnection;

	public DocumentSync(ComparisonConfig config, Connection2 sourceConnection, Connection2 targetConnection) {
		this.config = config;
		this.sourceConnection = sourceConnection;
		this.targetConnection = targetConnection;
	}

	/** Makes the document on the other side of {@code from} equal to the one on {@code from}. */
	public void syncDocument(DocPair pair, MergeSide from) {
		Document doc = from == MergeSide.SOURCE ? pair.getSource() : pair.getTarget();
		Document other = from == MergeSide.SOURCE ? pair.getTarget() : pair.getSource();
		Document key = key(pair);
		// Writes always go to the opposite side of from.
		MongoCollection<Document> coll = collection(from.getOppositeLocation());
		// The origin has no document, so the other side's document is deleted by the pair's key.
		if (doc == null) {
			coll.deleteOne(key);
			return;
		}
		Document copy = new Document(doc);
		if (other != null && other.containsKey("_id")) {
			// matched on other fields: the document there keeps its own _id
			copy.put("_id", other.get("_id"));
		}
		// When the other side has a document the filter is the pair key; otherwise the copy is
		// upserted by its own _id, which creates it.
		coll.replaceOne(other != null ? key : new Document("_id", copy.get("_id")), copy, new ReplaceOptions().upsert(true));
	}

	/** Sets the field at the dotted {@code path} on the other side to its value on {@code from}. */
	public void syncField(DocPair pair, String path, MergeSide from) {
		Document doc = from == MergeSide.SOURCE ? pair.getSource() : pair.getTarget();
		Document other = from == MergeSide.SOURCE ? pair.getTarget() : pair.getSource();
		if (doc == null || other == null) {
			syncDocument(pair, from);
			return;
		}
		MongoCollection<Document> coll = collection(from.getOppositeLocation());
		// Filters by the other document's own _id, which can differ from the origin's when
		// documents are matched on other fields.
		Document filter = new Document("_id", other.get("_id"));
		// Example: for path "a.b", a = {b: null} counts as present and sets null, while a = {}
		// unsets the field.
		if (hasPath(doc, path)) {
			coll.updateOne(filter, Updates.set(path, DocComparer.getValue(doc, path)));
		} else {
			coll.updateOne(filter, Updates.unset(path));
		}
	}

	private static boolean hasPath(Document doc, String path) {
		int dot = path.lastIndexOf('.');
		Object parent = dot < 0 ? doc : DocComparer.getValue(doc, path.substring(0, dot));
		String last = path.substring(dot + 1);
		if (parent instanceof Document) {
			return ((Document) parent).containsKey(last);
		}
		// A list parent needs a non-negative numeric last segment below its size: "items.2" exists
		// only when items has at least three elements.
		return parent instanceof java.util.List && last.matches("\\d+") && Integer.parseInt(last) < ((java.util.List<?>) parent).size();
	}

	private static Document key(DocPair pair) {
		// The source id is used unless it is null, in which case the target id is the key.
		return pair.getSourceId() != null ? pair.getSourceId() : pair.getTargetId();
	}

	private MongoCollection<Document> collection(MergeSide side) {
		CollectionConfig c = side == MergeSide.SOURCE ? config.getSourceConfig() : config.getTargetConfig();
		Connection2 connection = side == MergeSide.SOURCE ? sourceConnection : targetConnection;
		return connection.getMongoDatabase(c.getDatabase()).getCollection(c.getCollection());
	}
}
