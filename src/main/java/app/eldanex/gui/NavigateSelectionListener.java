/*
 * On widget selection, calls the owning ConnectionTreePanel's disconnectAll and ignores the event
 * details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NavigateSelectionListener extends SelectionAdapter {
  final ConnectionTreePanel owner;

  NavigateSelectionListener(ConnectionTreePanel owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent evt) {
    this.owner.disconnectAll();
  }
}
