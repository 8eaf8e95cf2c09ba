/*
 * Adapts a Runnable to an SWT selection listener, running the stored action on each widget
 * selection event and ignoring the event details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener3 extends SelectionAdapter {
  final Runnable action;
  final ConnectionSelection owner;

  RunnableSelectionListener3(ConnectionSelection dbPicker, Runnable action) {
    owner = dbPicker;
    this.action = action;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    action.run();
  }
}
