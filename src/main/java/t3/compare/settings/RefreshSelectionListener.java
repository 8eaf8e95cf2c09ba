/*
 * Calls refresh on the import options dialog each time the control it listens to is selected.
 */
package t3.compare.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter
{
  final ImportOptionsDialog owner;

  RefreshSelectionListener(ImportOptionsDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event)
  {
    owner.refresh();
  }
}
