/*
 * A connections folder whose items come from the access manager's connection list and not the
 * registry, titled "Connections" with a count.
 */
package app.connections.tree;

import java.util.ArrayList;
import java.util.List;

import t3.access.AccessManager;
import t3.sharing.ConnectionsListNode;

public class ConnectionsListFolder extends ConnectionsFolder {

  public ConnectionsListFolder(ResourceFolder shared) {
    super(shared);
  }

  @Override
  protected List loadItems() {
    // Wraps each connection from the access manager in its own list node, in the order given, so
    // an empty source yields an empty folder.
    List<ConnectionsListNode> nodes = new ArrayList<>();
    AccessManager.getInstance().getConnections().forEach(mg ->
        nodes.add(new ConnectionsListNode(mg))
    );
    return nodes;
  }

  @Override
  public String getName() {
    return "Connections (" + this.getItemCount() + ")";
  }
}
