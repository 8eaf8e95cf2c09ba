/*
 * Runs the action held by the owning ActionHolder on selection, reading it at click time rather
 * than at construction.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener4 extends SelectionAdapter {
  final ActionHolder owner;

  RunnableSelectionListener4(ActionHolder owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    owner.action.run();
  }
}
