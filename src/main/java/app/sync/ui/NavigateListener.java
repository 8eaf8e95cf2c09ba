/*
 * Forwards each selection event to the diff navigator's navigate call, ignoring the event's
 * details.
 */
package app.sync.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NavigateListener extends SelectionAdapter
{
  final DiffNavigator navigator;


  NavigateListener(DiffNavigator navigator)
  {
    this.navigator = navigator;
  }


  @Override
  public void widgetSelected(SelectionEvent e)
  {
    navigator.navigate();
  }

}
