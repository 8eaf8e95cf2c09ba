/*
 * Calls reload on the AppWindow reached through the owning ShellMenuBuilder when its widget is
 * selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionListener extends SelectionAdapter {
  final ShellMenuBuilder owner;

  ReloadSelectionListener(ShellMenuBuilder owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    owner.appWindow.reload();
  }
}
