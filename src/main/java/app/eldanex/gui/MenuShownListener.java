/*
 * Each time the menu it listens to is shown, asks the owning ConnectionTreePanel to populate the
 * context menu, so entries are built at display time.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

class MenuShownListener extends MenuAdapter {
  final ConnectionTreePanel owner;

  MenuShownListener(ConnectionTreePanel owner) {
    this.owner = owner;
  }

  @Override
  public void menuShown(MenuEvent event) {
    this.owner.populateContextMenu();
  }
}
