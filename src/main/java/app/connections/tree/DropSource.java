package app.connections.tree;

/**
 * A tree node that can be dropped on nodes of other classes, when it accepts them.
 */
public interface DropSource {

  /** True when this node may be dropped on {@code target}. */
  boolean canDropOn(TreeNode target);
}
