/*
 * Runs the diff navigator's navigate call on each selection; the event itself is not inspected.
 */
package app.sync.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NavigateTargetListener extends SelectionAdapter
{
  final DiffNavigator navigator;


  NavigateTargetListener(DiffNavigator navigator)
  {
    this.navigator = navigator;
  }


  @Override
  public void widgetSelected(SelectionEvent e)
  {
    navigator.navigate();
  }

}
