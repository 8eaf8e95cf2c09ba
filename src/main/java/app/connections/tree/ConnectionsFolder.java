/*
 * A connections folder that sits on a shared resource folder and draws its items from the default
 * connection registry. It shows an item count in its name, takes only shared connection nodes as
 * drops, and hands itself to visitors.
 */
package app.connections.tree;

import app.utils.connman.ConnectionRegistry;
import t3.utils.gui.icons.IconName;

public class ConnectionsFolder extends ConnectionsFolderBase implements Visitable {

  public ConnectionsFolder(ResourceFolder shared) {
    super(shared, ConnectionRegistry.getDefault());
  }

  @Override
  public String getName() {
    // Picks "My" or "Shared" from isLocal(), so three items under a local parent give "My
    // connections (3)".
    return (isLocal() ? "My" : "Shared") + " connections (" + getItemCount() + ')';
  }

  @Override
  public IconName getIcon() {
    return IconName.FolderConnections;
  }

  @Override
  public boolean acceptsConnection(TreeNode node) {
    return node instanceof SharedConnectionNode;
  }

  @Override
  public void accept(NodeVisitor visitor) {
    visitor.visit(this);
  }


}
