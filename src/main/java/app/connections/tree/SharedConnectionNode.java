package app.connections.tree;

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
   * Completes with null when the load yields no connection.
   */
  @Override
  public CompletableFuture<ConnectionInfo> loadChildren() {
    // A null load result is passed on so callers can tell that no connection was loaded.
    return super.loadChildren();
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
