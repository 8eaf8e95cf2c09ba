/*
 * Delegates a widget selection to the owning ShellMenuBuilder's undo method and ignores the event
 * details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UndoSelectionListener extends SelectionAdapter {
  final ShellMenuBuilder owner;

  UndoSelectionListener(ShellMenuBuilder owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    owner.undo();
  }
}
