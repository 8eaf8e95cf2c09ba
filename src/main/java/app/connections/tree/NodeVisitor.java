/*
 * Lets code act on tree nodes by their type. Each node's accept calls the overload for its own
 * class, and a visitor overrides only the overloads it needs; the rest fall through to
 * visit(TreeNode).
 */
package app.connections.tree;

/**
 * Visits tree nodes ({@link Visitable#accept(NodeVisitor)}); every overload hands the node to
 * the plain one, which does nothing.
 */
public interface NodeVisitor {

	default void visit(TreeNode node) {
	}

	default void visit(ConnectionNode node) {
		// The cast picks the TreeNode overload; without it this call would pick itself and recurse
		// without end.
		visit((TreeNode) node);
	}

	default void visit(ConnectionsFolder node) {
		visit((TreeNode) node);
	}

	default void visit(SqlConnectionsFolder node) {
		visit((TreeNode) node);
	}

	default void visit(SharedConnectionNode node) {
		visit((TreeNode) node);
	}

	default void visit(SharedFolderNode node) {
		visit((TreeNode) node);
	}

	default void visit(SavedQueriesFolder node) {
		visit((TreeNode) node);
	}

	default void visit(SavedQueryNode node) {
		visit((TreeNode) node);
	}

	default void visit(TaskFolderNode node) {
		visit((TreeNode) node);
	}

	default void visit(ModelOwner node) {
		visit((TreeNode) node);
	}

	default void visit(QuickShareRequestsFolder node) {
		visit((TreeNode) node);
	}

	default void visit(QuickShareNode node) {
		visit((TreeNode) node);
	}

	default void visit(SharedFolderInvitesFolder node) {
		visit((TreeNode) node);
	}

	default void visit(InviteNode node) {
		visit((TreeNode) node);
	}
}
