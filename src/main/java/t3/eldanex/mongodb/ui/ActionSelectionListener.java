/*
 * Runs a PanelAction whenever the widget it is attached to reports a selection; the owning
 * ActionPanel is stored alongside but not used by the handler.
 */
package t3.eldanex.mongodb.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener extends SelectionAdapter
{
  final PanelAction target;
  final ActionPanel owner;
  
  ActionSelectionListener(ActionPanel owner, PanelAction target) {
    this.owner = owner;
    this.target = target;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    this.target.run();
  }
}
