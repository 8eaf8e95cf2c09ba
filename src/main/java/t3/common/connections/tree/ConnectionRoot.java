package t3.common.connections.tree;

/**
 * Marks the root of a tree of connections opened directly (not saved in the Connection Manager);
 * their entries cannot be edited, exported or duplicated there.
 */
public interface ConnectionRoot {
}
