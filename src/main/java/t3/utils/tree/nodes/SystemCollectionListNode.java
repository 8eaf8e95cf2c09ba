/*
 * Takes the same collection listing as the Collections node but keeps only names starting with
 * system., wrapping each one with its listed type in a TreeFolderNode.
 */
package t3.utils.tree.nodes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bson.Document;

import com.mongodb.client.MongoDatabase;

import t3.utils.tree.CollectionRef;
import t3.utils.tree.DatabaseRef;
import t3.utils.tree.TreeFolderNode;

/**
 * The System node of a database: its {@code system.*} collections.
 */
public class SystemCollectionListNode extends LoadableNode<TreeFolderNode> {

	public SystemCollectionListNode(DatabaseRef owner) {
		super(owner, "System");
	}

	@Override
	protected List<TreeFolderNode> fetch(MongoDatabase database) {
		List<TreeFolderNode> result = new ArrayList<>();
		for (Document info : database.listCollections()) {
			String name = info.getString("name");
			if (name.startsWith("system.")) {
				result.add(new TreeFolderNode(this, name, info.getString("type")));
			}
		}
		// Lower-cased names order system.js before system.profile before system.users.
		result.sort(Comparator.comparing(n -> n.getName().toLowerCase()));
		return result;
	}
}
