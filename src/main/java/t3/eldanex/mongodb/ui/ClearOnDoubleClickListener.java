/*
 * On any double click, asks the owning ItemWidget's controller to add a field with an empty path,
 * whatever the click position.
 */
package t3.eldanex.mongodb.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ClearOnDoubleClickListener extends MouseAdapter
{
  final ItemWidget owner;
  
  ClearOnDoubleClickListener(ItemWidget owner) {
    this.owner = owner;
  }

  @Override
  public void mouseDoubleClick(MouseEvent event) {
    this.owner.controller.addField("");
  }
}
