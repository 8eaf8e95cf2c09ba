package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the connection selection of the builder's current connection, read at click time.
 */
class GroupSelectionListener extends SelectionAdapter {
  final ShellMenuBuilder owner;

  GroupSelectionListener(ShellMenuBuilder builder) {
    this.owner = builder;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // "Search in...": searches the connection, database or collection selected in the tree.
    owner.appWindow.getConnectionSelection().runSearchIn();
  }
}
