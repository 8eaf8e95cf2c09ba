/*
 * Runs the double-click action for each tree node type by visiting it. Plain folders and loaded
 * nodes go to the owner's openNode. Unloaded shared connections, models and saved queries are
 * loaded or started first, and only when the needed feature is available. Work that touches
 * widgets after an asynchronous load is sent back to the UI thread.
 */
package app.connections.tree;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.bookmarks.CollectionType;
import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import t3.utils.swt.SwtUtils;
import t3.utils.telemetry.AiHelperTelemetry;
import t3.utils.usage.events.bookmarks.PanelHost;
import t3.utils.usage.events.bookmarks.ResourceLocation;

/**
 * Double-click actions for the tree nodes.
 */
class NodeActionVisitor implements NodeVisitor {

  final TreeController owner;

  NodeActionVisitor(TreeController owner) {
    this.owner = owner;
  }

  @Override
  public void visit(LocalResourcesFolder node) {
    owner.openNode(node);
  }

  @Override
  public void visit(ConnectionNode node) {
    owner.openNode(node);
  }

  @Override
  public void visit(ConnectionsFolder node) {
    owner.openNode(node);
  }

  @Override
  public void visit(FolderNode node) {
    owner.openNode(node);
  }

  @Override
  public void visit(GroupNode node) {
    owner.openNode(node);
  }

  @Override
  public void visit(CategoryNode node) {
    owner.openNode(node);
  }

  @Override
  public void visit(SharedConnectionNode node) {
    // An unloaded connection is loaded and opened directly, and a null result means nothing was
    // loaded, so nothing opens and no telemetry is logged.
    if (!node.isLoaded()) {
      node.loadChildren().thenAccept(
          (ConnectionInfo mg) -> {
            if (mg == null) {
              return;
            }
            AiHelperTelemetry.INSTANCE.logOpenedConnectionFromMyConnectionResources();
            // The load completes off the UI thread, so opening is posted asynchronously to it.
            SwtUtils.runAsync(() -> owner.getConnectionOpener().open(mg, true, ConnectionAction.MY_RESOURCES));
          }
      );
    } else {
      owner.openNode(node);
    }
  }

  @Override
  public void visit(SharedFolderNode node) {
    // An unloaded shared folder does nothing on double-click; it only opens once its content is
    // loaded.
    if (node.isLoaded()) {
      this.owner.openNode(node);
    }
  }

  @Override
  public void visit(ModelOwner node) {
    if (node.isLoaded()) {
      this.owner.openNode(node);
    } else {
      // An unloaded model is started only when the tasks feature is available and the model
      // reports ready; otherwise the click is ignored.
      if (FeatureFlags2.isAvailable(owner.getShell(), Feature.TASKS)) {
        if (node.getModel().isReady()) {
          node.getModel().start(AppWindow.getInstance().getCurrentContext());
        }
      }
    }
  }

  @Override
  public void visit(SavedQueryNode node) {
    if (node.isLoaded()) {
      this.owner.openNode(node);
    } else {
      if (!FeatureFlags2.isAvailable(AppWindow.getShell(), Feature.SAVED_QUERIES_AND_HISTORY)) {
        return;
      }
      // The query loads asynchronously and the dialog is then run for the owner's container; a
      // null result leaves nothing to show.
      node.loadQuery().thenAccept(result -> SwtUtils
          .runFor(this.owner.container, () -> {
            if (result == null) {
              return;
            }
            // The dialog's return value is read as a resource location ordinal for telemetry.
            int response = new CollectionType(AppWindow.getShell(), result).open();
            AiHelperTelemetry.INSTANCE.logBookmarkApplied(
                ResourceLocation.fromOrdinal(response), PanelHost.MY_QUERIES_DOUBLE_CLICK);
          })
      );
    }
  }

  @Override
  public void visit(LoadMoreNode loadMore) {
    if (!FeatureFlags2.isAvailable(owner.getShell(), Feature.TEAM_SHARING)) {
      return;
    }
    loadMore.showMore();
    // The viewer is refreshed so the extra children added by showMore appear.
    owner.viewer.refresh();
  }

  @Override
  public void visit(QuickShareRequestsFolder folder) {
    owner.openNode(folder);
  }

  @Override
  public void visit(SharedFolderInvitesFolder folder) {
    owner.openNode(folder);
  }

  @Override
  public void visit(InviteNode invite) {
    if (!FeatureFlags2.isAvailable(owner.getShell(), Feature.TEAM_SHARING)) {
      return;
    }
    invite.showInvite();
  }

  @Override
  public void visit(ShareItemHolder shareItemHolder) {
    if (!FeatureFlags2.isAvailable(owner.getShell(), Feature.TEAM_SHARING)) {
      return;
    }
    shareItemHolder.openShare();
  }

}
