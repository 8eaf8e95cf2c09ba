/*
 * Runs the popup's onDismiss callback whenever the watched control gains focus; the focus event
 * itself is not inspected.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class DismissOnFocusListener extends FocusAdapter {
  final HintPopup popup;
  
  DismissOnFocusListener(final HintPopup hintPopup) {
    this.popup = hintPopup;
  }
  
  @Override
  public void focusGained(final FocusEvent e) {
    popup.onDismiss.run();
  }
}
