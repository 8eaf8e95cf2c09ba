/*
 * Makes bookmark tree refreshes run asynchronously through runAsync on the viewer. Items are
 * refilled with tree redraw suspended, and then the owning BookmarkTree is notified.
 */
package t3.eldanex.gui.bookmarks;

import static t3.utils.swt.SwtUtils.runAsync;

import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;

class BookmarkTreeUpdater extends TreeUpdater {

  final BookmarkTree node;

  BookmarkTreeUpdater(BookmarkTree pane, TreeViewer viewer,
                      boolean showHeader, boolean showFilter) {
    super(viewer, showHeader, showFilter);
    node = pane;
  }

  @Override
  public void refreshItems(List items) {
    runAsync(viewer, () -> {
      viewer.getTree().setRedraw(false);
      fillItems(items, viewer);
      updateColumns();
      node.refreshTree();
      viewer.getTree().setRedraw(true);
    });
  }

  @Override
  public void finishUpdate() {
    super.finishUpdate();
    // Runs after the base finishUpdate, repainting the inherited tree and then telling
    // BookmarkTree the update is done.
    runAsync(viewer, () -> {
      tree.redraw();
      node.onUpdateFinished();
    });
  }

} // BookmarkTreeUpdater
