/*
 * Watches a shell for connection strings copied to the clipboard. When the shell is activated and
 * the owning ShellWatcher is enabled, it reads the clipboard and skips text equal to the last text
 * seen. It then parses the text as connection info and skips connections already known. If the
 * shell is active and had no child shells at its last deactivation, it asks ConnectionRegistry to
 * activate the connection once the owner's shell is shown. Any exception on this path is
 * swallowed.
 */
package app.utils.connman;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Shell;

import app.utils.ClipboardText;
import t3.utils.swt.SwtUtils;

class ShellActivationListener extends ShellAdapter {
  final Shell shell;
  final ShellWatcher owner;

  ShellActivationListener(ShellWatcher owner, Shell shell) {
    this.owner = owner;
    this.shell = shell;
  }

  public void shellDeactivated(final ShellEvent shellEvent) {
    Shell[] shells = this.shell.getShells();
    // Records whether child shells were open at deactivation; shellActivated reads this flag.
    owner.noOtherShells = shells.length == 0;
  }

  @Override
  public void shellActivated(final ShellEvent e) {
    if (!owner.isEnabled()) {
      return;
    }

    try {
      String clipText = ClipboardText.readText();
      if (clipText.equals(ShellWatcher.lastText)) {
        return;
      }
      // Stored before parsing, so text that fails to parse is not tried again on the next
      // activation.
      ShellWatcher.lastText = clipText;

      ConnectionInfo info = (ConnectionInfo) ConnectionFormatter.parse(
          clipText).getKey();

      if (ShellWatcher.isKnown(info)) {
        return;
      }

      if (!owner.noOtherShells || !ShellWatcher.isActive(this.shell)) {
        return;
      }

      SwtUtils.runWhenShown( owner.getShell(), () -> {
        ConnectionRegistry.instance().activate(info,
              ShellWatcher.lastText);
      });
    } catch(Exception ex) {}
  }
}
