/*
 * Refits the tour window with resizeToFit each time the watched control is resized.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class TutorialResizeListener extends ControlAdapter {
	final TourWindow popup;
	
	TutorialResizeListener(TourWindow popup) {
		this.popup = popup;
	}

	@Override
	public void controlResized(ControlEvent e) {
		popup.resizeToFit();
	}

}
