/*
 * Handles a button's selection for the owner. When the button ends up selected, the mode is reset,
 * both mode toggles are cleared and the options group is disabled, and the controls are refreshed
 * in either case.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import t3.utils.swt.SwtUtils;

/**
 * Resets the mode and disables the options when the button gets selected.
 */
class ToggleButtonListener extends SelectionAdapter {
  final Button button;

  final WorkerThread owner;

  ToggleButtonListener(WorkerThread owner, Button button) {
    this.owner = owner;
    this.button = button;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    if (button.getSelection()) {
      owner.modeController.resetMode();

      owner.modeToggle.setSelection(false);
      owner.otherModeToggle.setSelection(false);
      
      SwtUtils.setEnabled(owner.optionsGroup, false);
    }

    owner.refreshControls();
  }
}
