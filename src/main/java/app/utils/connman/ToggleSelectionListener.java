/*
 * Saves a checkbox's state: on every click, the button's selection is written to an AppPreferences
 * flag and the preferences are saved at once.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.store.AppPreferences;

class ToggleSelectionListener extends SelectionAdapter {

    final Button button;
    final ConnectionManagerDialog dialog;

    ToggleSelectionListener(ConnectionManagerDialog dialog, Button button) {
      this.dialog = dialog;
      this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
      AppPreferences.instance().setFlag(button.getSelection());
      AppPreferences.instance().save();
    }
  }
