package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the import wizard through the menu builder.
 */
class ImportSelectionListener extends SelectionAdapter {
  final MainMenuBuilder owner;

  ImportSelectionListener(MainMenuBuilder owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    owner.showImportWizard();
  }
}
