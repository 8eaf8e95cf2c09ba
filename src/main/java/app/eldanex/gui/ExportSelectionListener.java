package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the export wizard through the menu builder.
 */
class ExportSelectionListener extends SelectionAdapter {
  final MainMenuBuilder owner;

  ExportSelectionListener(MainMenuBuilder owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    owner.showExportWizard();
  }
}
