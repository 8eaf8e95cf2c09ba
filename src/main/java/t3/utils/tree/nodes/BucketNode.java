package t3.utils.tree.nodes;

import t3.utils.tree.NamedEntity;
import t3.utils.tree.TreeNode;

/**
 * A GridFS bucket under a database's Buckets node, named after the prefix of its
 * {@code <name>.files} and {@code <name>.chunks} collections.
 */
public class BucketNode extends NamedEntity {

	public BucketNode(TreeNode parent, String name) {
		super(parent, name);
	}

	/** The bucket name. */
	public String getBucket() {
		return name;
	}

	public String getBucketName() {
		return name;
	}
}
