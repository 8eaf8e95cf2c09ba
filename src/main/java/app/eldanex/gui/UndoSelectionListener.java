package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes the undo to the menu builder.
 */
class UndoSelectionListener extends SelectionAdapter {
  final MainMenuBuilder owner;

  UndoSelectionListener(MainMenuBuilder owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    owner.undo();
  }
}
