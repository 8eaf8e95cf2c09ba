package app.connections.tree;

/**
 * Visits tree nodes ({@link Visitable#accept(NodeVisitor)}); the plain overload does nothing.
 */
public interface NodeVisitor {

	default void visit(TreeNode node) {
	}
}
