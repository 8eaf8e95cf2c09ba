/*
 * Forwards a selection on its widget to the owning ConnectionTreePanel's connect method and
 * ignores the event details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectSelectionListener extends SelectionAdapter {
  final ConnectionTreePanel owner;

  ConnectSelectionListener(ConnectionTreePanel owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent evt) {
    this.owner.connect();
  }
}
