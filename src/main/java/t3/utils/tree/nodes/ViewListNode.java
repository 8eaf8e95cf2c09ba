/*
 * Picks the entries of the collection listing whose type is view and reads each one's source from
 * options.viewOn, leaving it null when the listing gives no options.
 */
package t3.utils.tree.nodes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bson.Document;

import com.mongodb.client.MongoDatabase;

import t3.utils.tree.UserNode;
import t3.utils.tree.ViewNode;
import t3.utils.tree.DatabaseRef;

/**
 * The Views node of a database: its views, listed as {@link ViewNode}s.
 */
public class ViewListNode extends LoadableNode<ViewNode> {

	public ViewListNode(DatabaseRef owner) {
		super(owner, "Views");
	}

	@Override
	protected List<ViewNode> fetch(MongoDatabase database) {
		List<ViewNode> result = new ArrayList<>();
		for (Document info : database.listCollections()) {
			if ("view".equals(info.getString("type"))) {
				Document options = info.get("options", Document.class);
				// Example: {name: "v", type: "view", options: {viewOn: "orders"}} gives ViewNode v
				// on orders; without options the source is null.
				String viewOn = options == null ? null : options.getString("viewOn");
				result.add(new ViewNode(this, info.getString("name"), viewOn));
			}
		}
		result.sort(Comparator.comparing(n -> n.getName().toLowerCase()));
		return result;
	}
}
