/*
 * Sets the owner's mode to match the toggle's new checked state, enabling or disabling it, then
 * refreshes the owner's controls so they reflect the change.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Enables or disables the mode when the toggle is clicked.
 */
class ModeSelectionListener extends SelectionAdapter {
  final WorkerThread owner;

  ModeSelectionListener(WorkerThread owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    if (owner.modeToggle.getSelection()) {
      owner.modeController.enableMode();
    } else {
      owner.modeController.disableMode();
    }

    owner.refreshControls();
  }
}
