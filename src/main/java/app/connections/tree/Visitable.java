package app.connections.tree;

/**
 * Double dispatch for TreeNodes
 */
public interface Visitable {

  /**
   * Implementations call the visit overload for their own type.
   */
  void accept(NodeVisitor visitor);

}
