package app.connections.tree;

/**
 * Marks the root of a workspace tree; folders and repositories cannot be added inside one.
 */
public interface WorkspaceRoot extends RootNode {
}
