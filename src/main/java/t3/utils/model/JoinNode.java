/*
 * Wraps a child mapping node together with the DatasetJoin that supplies its rows. A flag chooses
 * whether the joined rows are kept as an array or reduced to the first one. All three values are
 * fixed at construction.
 */
package t3.utils.model;

/**
 * A node that brings datasets into scope through its join, for its child node: below the root it
 * embeds the joined rows (all of them as an array, or the first one).
 */
public class JoinNode implements MappingNode {

	private final DatasetJoin join;

	private final MappingNode child;

	/** True when all joined rows are kept (an array), false for the first one only. */
	private final boolean array;

	public JoinNode(DatasetJoin join, MappingNode child, boolean array) {
		this.join = join;
		this.child = child;
		this.array = array;
	}

	public DatasetJoin getJoin() {
		return join;
	}

	public MappingNode getChild() {
		return child;
	}

	public boolean isArray() {
		return array;
	}
}
