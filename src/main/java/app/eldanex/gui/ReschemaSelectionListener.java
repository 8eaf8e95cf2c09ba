/*
 * When its widget is selected, starts a task of kind AppAction.RESCHEMA on the AppWindow held by
 * the owning ShellMenuBuilder.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.task.ui.AppAction;

class ReschemaSelectionListener extends SelectionAdapter {
  final ShellMenuBuilder owner;

  ReschemaSelectionListener(ShellMenuBuilder owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    owner.appWindow.createTask(AppAction.RESCHEMA);
  }
}
