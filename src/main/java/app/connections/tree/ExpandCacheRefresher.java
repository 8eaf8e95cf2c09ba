/*
 * Re-applies a cached tree expansion while nodes finish loading, driven by refresh callbacks from
 * the connection cache. When a load completes the whole expansion, it applies it on the UI thread
 * with drawing switched off. The next callback after that ends the task and unregisters it from
 * the cache. Registration happens in attachDisposeListener only when redrawOnDispose is set, and
 * disposing the tree also unregisters it.
 */
package app.connections.tree;

import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.pmw.tinylog.Logger;
import t3.eldanex.gui.bookmarks.TreeExpansionTask;
import t3.utils.state.StatefulComponent;
import t3.utils.swt.SwtUtils;

// Re-expands cached nodes as they load; once all are loaded it stops listening
class ExpandCacheRefresher extends TreeExpansionTask {

  final boolean redrawOnDispose;
  final ConnectionCache cache;

  ExpandCacheRefresher(ConnectionCache cache, TreeViewer viewer, List toSearch,
      String keyPath,
      boolean redrawOnDispose) {
    // Set before the super constructor, which may already call attachDisposeListener()
    this.cache = cache;
    this.redrawOnDispose = redrawOnDispose;
    super(viewer, toSearch, keyPath);
  }

  @Override
  public void refresh(ConnectionNode node, String error) {
    // A callback that carries neither a node nor an error has nothing to process.
    if ((node == null) && (error == null)) {
      return;
    }

    // While any stateful component is active, callbacks are dropped and not queued.
    if (StatefulComponent.getActive() != null) {
      return;
    }
    // Completion seen here comes from an earlier callback, so the expansion was already applied
    // and only cleanup remains.
    if (isComplete()) {
      finish();
      this.cache.removeExpandCacheListener(treeViewer);
      Logger
          .debug("Removed listener to load expand node cache, loaded successfully.");
    } else {
      process(node, error);
      if (isComplete()) {
        // Switching redraw off around applyExpansion lets the whole expansion paint once and not
        // node by node.
        SwtUtils
            .runAsyncFor(cache.viewer, () -> {
              this.cache.viewer.getTree()
                  .setRedraw(false);
              applyExpansion(this.cache.viewer);
              this.cache.viewer.getTree()
                  .setRedraw(true);
            });
      }
    }
  }

  @Override
  public void attachDisposeListener() {
    if (!redrawOnDispose) {
      return;
    }
    this.cache.addExpandCacheListener(treeViewer);
    this.cache.viewer.getTree().addDisposeListener(de-> {
      this.cache.removeExpandCacheListener(treeViewer);
    });
  }


}
