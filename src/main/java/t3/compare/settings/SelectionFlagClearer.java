package t3.compare.settings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Paint-time listener that drops the hover look from items.
 */
class SelectionFlagClearer implements Listener
{
  final ComparePanel owner;


  SelectionFlagClearer(ComparePanel owner)
  {
    this.owner = owner;
  }


  // Clear the hot (hover) state flag before the item is drawn.
  @Override
  public void handleEvent(Event event)
  {
    // Only the HOT bit is cleared; other detail flags stay set.
    event.detail &= ~SWT.HOT;
  }
}
