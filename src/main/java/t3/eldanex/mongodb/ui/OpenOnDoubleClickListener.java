/*
 * Any double click on the attached widget opens the ListPanel controller's editor, the same call
 * EditOnDoubleClickListener makes.
 */
package t3.eldanex.mongodb.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class OpenOnDoubleClickListener extends MouseAdapter
{
  final ListPanel owner;

  OpenOnDoubleClickListener(ListPanel owner) {
    this.owner = owner;
  }

  @Override
  public void mouseDoubleClick(MouseEvent event) {
    this.owner.controller.openEditor();
  } 
}
