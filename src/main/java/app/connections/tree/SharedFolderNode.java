/*
 * A tree node for a shared folder resource, built from a resource or just a name. Its load always
 * yields a connection object, and the action visitor opens the node only once it is loaded.
 */
package app.connections.tree;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import t3.sharing.connections.ConnectionResource;
import t3.sqlnosql.connections.SqlConnection;

public class SharedFolderNode extends ConnectionNodeBase implements Visitable {

  public SharedFolderNode(ConnectionResource shared, TreeNode parent) {
    super(shared, parent);
  }

  public SharedFolderNode(String name, TreeNode parent) {
    super(name, parent);
  }

  /**
   * Completes with an empty SqlConnection instead of null.
   */
  @Override
  public CompletableFuture<SqlConnection> loadChildren() {
    // A null load result is replaced by a new empty SqlConnection, so later stages never get null,
    // unlike a shared connection node, which passes null on.
    return super.loadChildren().thenApply(sse ->
            Objects.requireNonNullElseGet(sse, SqlConnection::new));
  }

  @Override
  public void accept(NodeVisitor visitor) {
    visitor.visit(this);
  }
}
