/*
 * Asks the compare panel to reload whenever the control it listens to is selected.
 */
package t3.compare.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionListener extends SelectionAdapter
{
  final ComparePanel owner;


  ReloadSelectionListener(ComparePanel owner)
  {
    this.owner = owner;
  }


  @Override
  public void widgetSelected(SelectionEvent e)
  {
    owner.reload();
  }

}
