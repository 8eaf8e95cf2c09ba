/*
 * Tree folder for one share target: its id, name and admin check all come from the target.
 * loadItems fetches the resources stored under the target's id, keeps only connections and
 * queries, and wraps each in a row whose parent is this folder. It takes part in the visitor
 * scheme by passing itself to NodeVisitor.visit.
 */
package app.connections.tree;

import java.util.List;

import org.bson.types.ObjectId;

import app.utils.connman.ConnectionInfo;
import t3.folders.SharedFolder;
import t3.sharing.ShareRole;
import t3.sharing.ShareTarget;
import t3.sharing.api.InvitationRepository;
import t3.utils.gui.icons.IconName;
import t3.utils.query.QueryModel;

/**
 * A team-shared folder in a resources tree, with the user's role in it. Its items are the
 * connections and queries kept in the folder on the team-sharing server, read when first listed.
 */
public class ConnectionNode extends SharedFolder implements Visitable {

	private final ShareTarget target;

	public ConnectionNode(ShareTarget target, TreeNode parent) {
		super(parent);
		this.target = target;
	}

	public SharedFolder getSharedFolder() {
		return this;
	}

	public ShareTarget getTarget() {
		return target;
	}

	@Override
	public ObjectId getId() {
		return target.getObjectId();
	}

	public boolean isAdmin() {
		// Any role other than ADMIN, null included, gives false.
		return target.getRole() == ShareRole.ADMIN;
	}

	/** Only admins may change who has access; others may only see it. */
	public boolean canManageAccess() {
		return isAdmin();
	}

	@Override
	protected List loadItems() {
		// The id is sent as hex text; resources of other kinds are dropped, and the list made by
		// toList cannot be modified.
		return InvitationRepository.fetchResources(getId().toHexString()).stream()
				.filter(r -> r.getTarget() instanceof ConnectionInfo || r.getTarget() instanceof QueryModel)
				.map(r -> r.getTarget() instanceof QueryModel query ? new SavedQueryNode(this, query)
						: new SharedConnectionNode((ConnectionInfo) r.getTarget(), this))
				.toList();
	}

	@Override
	public String getName() {
		return target.getName();
	}

	@Override
	public IconName getIcon() {
		return IconName.TeamSharingFolderBig;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
