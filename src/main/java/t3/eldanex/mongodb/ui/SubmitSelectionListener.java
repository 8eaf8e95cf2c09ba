/*
 * On selection, first makes the owning ValueField the controller's selected item, then commits the
 * controller.
 */
package t3.eldanex.mongodb.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SubmitSelectionListener extends SelectionAdapter
{
  final ValueField owner;
  
  SubmitSelectionListener(ValueField owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    this.owner.controller.select(this.owner);
    this.owner.controller.commit();
  }
}
