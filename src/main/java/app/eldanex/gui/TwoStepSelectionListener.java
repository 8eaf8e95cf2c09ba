package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Applies pending changes before refreshing state, so the refresh sees the applied values.
 */
class TwoStepSelectionListener extends SelectionAdapter {
  final ConnectionSelection owner;

  TwoStepSelectionListener(ConnectionSelection connectionSelection) {
    owner = connectionSelection;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.applyChanges();
    owner.refreshState();
  }
}
