/*
 * Shows the preferences through the AppWindow reached via the owning ShellMenuBuilder when its
 * widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PreferencesSelectionListener extends SelectionAdapter {
  final ShellMenuBuilder owner;

  PreferencesSelectionListener(ShellMenuBuilder owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    owner.appWindow.showPreferences();
  }
}
