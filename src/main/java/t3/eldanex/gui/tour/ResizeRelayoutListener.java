/*
 * Re-fits the tour window's height whenever the watched control is resized, by calling
 * TourWindow.resizeToFit.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class ResizeRelayoutListener extends ControlAdapter {
  final TourWindow tour;
  
  ResizeRelayoutListener(final TourWindow tour) {
    this.tour = tour;
  }
  
  public void controlResized(final ControlEvent e) {
    tour.resizeToFit();
  }
}
