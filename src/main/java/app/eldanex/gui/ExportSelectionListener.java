/*
 * Opens the export wizard through the owning ShellMenuBuilder whenever the widget it is attached
 * to is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportSelectionListener extends SelectionAdapter {
  final ShellMenuBuilder owner;

  ExportSelectionListener(ShellMenuBuilder owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    owner.showExportWizard();
  }
}
