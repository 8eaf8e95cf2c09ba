package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A new selection in the connection tree updates the menus and the saved tree state.
 */
class TwoStepSelectionListener extends SelectionAdapter {
  final ConnectionSelection owner;

  TwoStepSelectionListener(ConnectionSelection connectionSelection) {
    owner = connectionSelection;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.onSelectionChanged();
  }
}
