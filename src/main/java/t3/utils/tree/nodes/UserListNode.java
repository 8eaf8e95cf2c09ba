/*
 * Runs usersInfo on the database and turns every document of the reply's users array into a
 * UserNode; a reply with no users field gives an empty list.
 */
package t3.utils.tree.nodes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bson.Document;

import com.mongodb.client.MongoDatabase;

import t3.utils.tree.UserNode;
import t3.utils.tree.DatabaseRef;
import t3.utils.data.model.UserEntry;

/**
 * The Users node of a database: the users defined on it ({@code usersInfo}).
 */
public class UserListNode extends LoadableNode<UserNode> {

	public UserListNode(DatabaseRef owner) {
		super(owner, "Users");
	}

	@Override
	protected List<UserNode> fetch(MongoDatabase database) {
		List<UserNode> result = new ArrayList<>();
		Document reply = database.runCommand(new Document("usersInfo", 1));
		for (Document user : reply.getList("users", Document.class, List.of())) {
			result.add(new UserNode(this, UserEntry.fromDocument(user)));
		}
		// Sorting is by lower-cased node name, independent of the order the server returns.
		result.sort(Comparator.comparing(n -> n.getName().toLowerCase()));
		return result;
	}
}
