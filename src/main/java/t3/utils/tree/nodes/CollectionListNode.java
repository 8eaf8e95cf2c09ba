/*
 * Reads the full collection listing, keeps the entries that are neither views nor named system.*,
 * and builds a CollectionRef for each, passing the listed type along.
 */
package t3.utils.tree.nodes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bson.Document;

import com.mongodb.client.MongoDatabase;

import t3.history.config.HistoryFeatures;
import t3.utils.tree.CollectionRef;
import t3.utils.tree.DatabaseRef;
import t3.utils.tree.HistoryNode;

/**
 * The Collections node of a database: its collections, without views and system collections.
 * With collection history on, each collection has its history node.
 */
public class CollectionListNode extends LoadableNode<CollectionRef> {

	public CollectionListNode(DatabaseRef owner) {
		super(owner, "Collections");
	}

	@Override
	protected List<CollectionRef> fetch(MongoDatabase database) {
		List<CollectionRef> result = new ArrayList<>();
		for (Document info : database.listCollections()) {
			String name = info.getString("name");
			String type = info.getString("type");
			// Views are listed by the Views node and system.* names by the System node, so each
			// collection appears under only one group.
			if (!"view".equals(type) && !name.startsWith("system.")) {
				CollectionRef collection = new CollectionRef(this, name, type);
				// The feature flag is read on every fetch, so switching history on or off shows
				// after the next reload.
				if (HistoryFeatures.isEnabled()) {
					collection.setOptionalChild(new HistoryNode(collection));
				}
				result.add(collection);
			}
		}
		result.sort(Comparator.comparing(n -> n.getName().toLowerCase()));
		return result;
	}
}
