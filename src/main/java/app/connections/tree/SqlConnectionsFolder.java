/*
 * Lists the saved SQL connections from the SQL connection store, one row each with this folder as
 * parent, read again on every load.
 */
package app.connections.tree;

import java.util.ArrayList;
import java.util.List;

import app.utils.connman.ConnectionRegistry;
import t3.sqlnosql.connections.SqlConnection;
import t3.sqlnosql.connections.SqlConnectionStore;
import t3.utils.gui.icons.IconName;

/**
 * The saved SQL connections, one {@link SharedFolderNode} each; its menu creates and manages them
 * through the SQL connection editor and manager.
 */
public class SqlConnectionsFolder extends ConnectionsFolderBase implements Visitable {

  public SqlConnectionsFolder(ResourceFolder shared) {
    super(shared, ConnectionRegistry.getDefault());
  }

  @Override
  protected List loadItems() {
    List<SharedFolderNode> nodes = new ArrayList<>();
    for (SqlConnection connection : SqlConnectionStore.getInstance().getConnections()) {
      nodes.add(new SharedFolderNode(connection, this));
    }
    return nodes;
  }

  @Override
  public String getName() {
    // For example, a local folder with three connections reads "My SQL connections (3)".
    // getItemCount loads the items if they are not loaded yet.
    return (isLocal() ? "My" : "Shared") + " SQL connections (" + getItemCount() + ')';
  }

  @Override
  public IconName getIcon() {
    return IconName.FolderConnections;
  }

  @Override
  public void accept(NodeVisitor visitor) {
    visitor.visit(this);
  }
}
