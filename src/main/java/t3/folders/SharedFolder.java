package t3.folders;

import org.bson.types.ObjectId;

import app.connections.tree.ResourceFolder;
import app.connections.tree.TreeNode;

/**
 * A resource folder that is shared with a team; what lies under it is not local.
 */
public abstract class SharedFolder extends ResourceFolder {

	protected SharedFolder(TreeNode parent) {
		super(parent);
	}

	/** The folder's id on the team-sharing server. */
	public abstract ObjectId getId();

	@Override
	public boolean isLocal() {
		return false;
	}
}
