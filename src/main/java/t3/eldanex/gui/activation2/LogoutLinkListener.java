/*
 * Runs the Runnable handed in at construction each time the SWT link it listens to is selected,
 * and does nothing else on selection.
 */
package t3.eldanex.gui.activation2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Log-out link of the no-licence page: runs the given action, if any.
 */
class LogoutLinkListener extends SelectionAdapter {

  final Runnable action;
  final NoLicensePage page;

  LogoutLinkListener(
          NoLicensePage page,
          Runnable action
  ) {
    this.page = page;
    this.action = action;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // A null action makes the button do nothing rather than fail.
    if (action != null) {
      // The action runs on the SWT UI thread, inside the selection event.
      action.run();
    }
  }
}
