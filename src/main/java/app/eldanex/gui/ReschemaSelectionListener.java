package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.tasks.types.TaskType;

/**
 * Opens a reschema task in the application window on each selection.
 */
class ReschemaSelectionListener extends SelectionAdapter {
  final MainMenuBuilder owner;

  ReschemaSelectionListener(MainMenuBuilder owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    owner.appWindow.createTask(TaskType.RESCHEMA);
  }
}
