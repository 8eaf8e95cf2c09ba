/*
 * Delegates a widget selection to the owning ShellMenuBuilder's save method and ignores the event
 * details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveSelectionListener extends SelectionAdapter {
  final ShellMenuBuilder owner;

  SaveSelectionListener(ShellMenuBuilder owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    owner.save();
  }
}
