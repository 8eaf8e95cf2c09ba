/*
 * Keeps the owner's expansion state in step with the viewer by marking share item holders expanded
 * or collapsed as the user toggles them. Elements of any other type are ignored.
 */
package app.connections.tree;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

/**
 * Reports expanding and collapsing of share items to the owner's expansion state.
 */
class ExpansionCacheListener implements ITreeViewerListener {

  final TreeController owner;

  ExpansionCacheListener(TreeController owner) {
    this.owner = owner;
  }

  @Override
  public void treeCollapsed(TreeExpansionEvent event) {
    Object node = event.getElement();
    // Only share item holders are tracked, so collapsing a plain folder leaves the state
    // untouched.
    if (!( node instanceof ShareItemHolder)) {
      return;
    }
    ShareItemHolder holder = (ShareItemHolder) node;
    this.owner.expansionState.markCollapsed(holder);
  }

  @Override
  public void treeExpanded(TreeExpansionEvent event) {
    Object node = event.getElement();
    if (node instanceof ShareItemHolder) {
      ShareItemHolder holder = (ShareItemHolder) node;
      this.owner.expansionState.markExpanded(holder);
    }
  }

}
