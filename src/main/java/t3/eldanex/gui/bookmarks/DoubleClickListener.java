/*
 * Forwards every mouse double-click on the control it is attached to to BookmarkTree.activate.
 */
package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickListener extends MouseAdapter {
  final BookmarkTree node;

  DoubleClickListener(BookmarkTree pane) {
    node = pane;
  }

  @Override
  public void mouseDoubleClick(MouseEvent e) {
    node.activate();
  }

}
