/*
 * Duplicate toolbar button handler that duplicates the tree's selection, doing nothing when the
 * tab has no bookmark tree.
 */
package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DuplicateSelectionListener extends SelectionAdapter {

  final BookmarkTab tab;

  DuplicateSelectionListener(BookmarkTab bookmarkTab) {
    tab = bookmarkTab;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (tab.bookmarkPane != null) {
      tab.bookmarkPane.duplicateSelected();
    }
  }

}
