package app.connections.tree;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import t3.sharing.connections.ConnectionResource;
import app.utils.connman.ConnectionInfo;
import t3.utils.keys.ActionId;

public class SharedConnectionNode extends ConnectionNodeBase implements Visitable {

  public SharedConnectionNode(ConnectionResource shared, TreeNode parent) {
    super(shared, parent);
  }

  public SharedConnectionNode(String name, TreeNode parent) {
    super(name, parent);
  }

  /**
   * Completes with an empty ConnectionInfo instead of null.
   */
  @Override
  public CompletableFuture<ConnectionInfo> loadChildren() {
    // Callers never get null: a null load result becomes a new, empty ConnectionInfo.
    return super.loadChildren().thenApply(mg ->
            Objects.requireNonNullElseGet(mg, ConnectionInfo::new));
  }

  @Override
  public String getKeyHint() {
    ActionId action = ConnectionInfo.getShortcutAction(getConnectionId());
    // Empty hint when no shortcut is bound to this connection.
    return action == null ? "" : action.formatFirstKeyCombination();
  }

  @Override
  public void accept(NodeVisitor visitor) {
    visitor.visit(this);
  }
}
