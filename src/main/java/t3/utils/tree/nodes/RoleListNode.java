/*
 * Runs rolesInfo with built-in roles left out and privileges included, then turns each entry of
 * the reply's roles array into a RoleNode tied to this database.
 */
package t3.utils.tree.nodes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bson.Document;

import com.mongodb.client.MongoDatabase;

import t3.utils.tree.RoleNode;
import t3.utils.tree.DatabaseRef;
import t3.utils.data.model.RoleEntry;

/**
 * The Roles node of a database: the user-defined roles on it, with their privileges ({@code rolesInfo}).
 */
public class RoleListNode extends LoadableNode<RoleNode> {

	public RoleListNode(DatabaseRef owner) {
		super(owner, "Roles");
	}

	@Override
	protected List<RoleNode> fetch(MongoDatabase database) {
		List<RoleNode> result = new ArrayList<>();
		Document reply = database.runCommand(new Document("rolesInfo", 1).append("showBuiltinRoles", false).append("showPrivileges", true));
		// A reply without a roles field yields the empty default rather than null, so no nodes are
		// made.
		for (Document role : reply.getList("roles", Document.class, List.of())) {
			result.add(new RoleNode(this, RoleEntry.from(role, getDatabaseName())));
		}
		result.sort(Comparator.comparing(n -> n.getName().toLowerCase()));
		return result;
	}
}
