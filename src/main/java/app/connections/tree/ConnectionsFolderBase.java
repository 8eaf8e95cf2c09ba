/*
 * Builds a folder's rows from a connection registry: each load asks the registry for its
 * connections and wraps each one in a new shared-connection row whose parent is this folder.
 * Subclasses may list other items or accept drops.
 */
package app.connections.tree;

import java.util.ArrayList;
import java.util.List;

import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;

/**
 * A folder that lists the saved connections of a registry, one {@link SharedConnectionNode} each.
 */
public abstract class ConnectionsFolderBase extends ResourceFolder {

  protected final ConnectionRegistry registry;

  protected ConnectionsFolderBase(ResourceFolder parent, ConnectionRegistry registry) {
    super(parent);
    this.registry = registry;
  }

  @Override
  protected List loadItems() {
    List<SharedConnectionNode> nodes = new ArrayList<>();
    for (ConnectionInfo info : registry.getConnections()) {
      // Each load makes a new row per connection, so rows from an earlier load are not reused.
      nodes.add(new SharedConnectionNode(info, this));
    }
    return nodes;
  }

  /** True when {@code node} may be dropped into this folder; nothing may by default. */
  public boolean acceptsConnection(TreeNode node) {
    return false;
  }
}
