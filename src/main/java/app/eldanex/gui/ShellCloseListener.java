/*
 * Gates shell closing. A close that is already vetoed is left alone; otherwise
 * AppWindow.confirmClose decides, and handleClose runs only once closing is confirmed.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

class ShellCloseListener extends ShellAdapter {
  final AppWindow owner;

  ShellCloseListener(AppWindow owner) {
    this.owner = owner;
  }

  @Override
  public void shellClosed(ShellEvent event) {
    if (event.doit) {
      event.doit = this.owner.confirmClose();
    }
    if (event.doit) {
      this.owner.handleClose();
    }
    super.shellClosed(event);
  }
}
