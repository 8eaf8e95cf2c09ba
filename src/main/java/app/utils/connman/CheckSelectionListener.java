package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Stores the selection state of the button in the owner.
 */
class CheckSelectionListener extends SelectionAdapter {
  final ConnectionEditor owner;

  CheckSelectionListener(ConnectionEditor owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // Keeps the owner's field in step with the widget on every selection change.
    owner.selection = owner.selectionWidget.getSelection();
  }
}
