/*
 * Scans system.js with a projection on _id, so only the function names are read, and makes one
 * FunctionNode per document.
 */
package t3.utils.tree.nodes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bson.Document;

import com.mongodb.client.MongoDatabase;

import t3.utils.tree.FunctionNode;
import t3.utils.tree.DatabaseRef;

/**
 * The Functions node of a database: the stored functions in its {@code system.js} collection.
 */
public class FunctionListNode extends LoadableNode<FunctionNode> {

	public FunctionListNode(DatabaseRef owner) {
		super(owner, "Functions");
	}

	@Override
	protected List<FunctionNode> fetch(MongoDatabase database) {
		List<FunctionNode> result = new ArrayList<>();
		for (Document fn : database.getCollection("system.js").find().projection(new Document("_id", 1))) {
			Object id = fn.get("_id");
			// Documents without an _id are skipped; an id of any other type is named by its
			// toString.
			if (id != null) {
				result.add(new FunctionNode(this, id.toString()));
			}
		}
		// Names compare lower-cased, so "abc" and "ABC" sort next to each other.
		result.sort(Comparator.comparing(n -> n.getName().toLowerCase()));
		return result;
	}
}
