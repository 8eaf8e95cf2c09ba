/*
 * Turns any mouse-down on the watched widget into a call to the hint panel's onClick runnable,
 * ignoring event details.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DismissOnClickListener extends MouseAdapter {
  final BackdropPanel hint;
  
  DismissOnClickListener(final BackdropPanel hint) {
    this.hint = hint;
  }
  
  @Override
  public void mouseDown(final MouseEvent e) {
    hint.onClick.run();
  }
  
}
