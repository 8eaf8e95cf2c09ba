/*
 * Holds a parent, a label and a tool identifier for a tree entry; the node runs nothing itself, so
 * whatever opens tools must read getToolId and act on it.
 */
package t3.utils.tree;

/**
 * A node that opens one of the program's tools for its connection or database (e.g. the query
 * profiler); {@link #getToolId()} names the tool.
 */
public class ToolNode extends TreeNode {

	private final TreeNode parent;
	private final String name;
	private final String toolId;

	public ToolNode(TreeNode parent, String name, String toolId) {
		this.parent = parent;
		this.name = name;
		this.toolId = toolId;
	}

	@Override
	public TreeNode getParent() {
		return parent;
	}

	@Override
	public String getName() {
		return name;
	}

	/** The tool this node opens. */
	public String getToolId() {
		return toolId;
	}
}
