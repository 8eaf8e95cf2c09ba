package app.connections.tree;

/**
 * Marks the root of a resource tree; nothing can be dropped into a tree under such a root.
 */
public interface RootNode {
}
