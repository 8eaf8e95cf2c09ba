/*
 * Opens the import wizard through the owning ShellMenuBuilder whenever the widget it is attached
 * to is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ImportSelectionListener extends SelectionAdapter {
  final ShellMenuBuilder owner;

  ImportSelectionListener(ShellMenuBuilder owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    owner.showImportWizard();
  }
}
