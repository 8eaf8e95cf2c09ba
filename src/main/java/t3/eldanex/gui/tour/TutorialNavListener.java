/*
 * Maps a mouse release on the tour's navigation bar to back, next or learn-more by x alone. With a
 * back button, the left backWidth pixels go back and the next span advances; otherwise the first
 * nextWidth pixels advance, and on the last step the learn-more span runs onSkip.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class TutorialNavListener extends MouseAdapter {
	final TourWindow popup;
	
	TutorialNavListener(TourWindow popup) {
		this.popup = popup;
	}

	@Override
	public void mouseUp(MouseEvent e) {
		if (popup.hasBackButton()) {
			if (e.x <= popup.backWidth) {
				popup.goBack();
			} else if (e.x >= popup.nextX && e.x <= popup.nextX + popup.nextWidth) {
				popup.goNext();
			}
		} else if (e.x < popup.nextWidth) {
			popup.goNext();
		} else if (popup.isLastStep() && e.x > popup.learnMoreX && e.x < popup.learnMoreX + popup.learnMoreWidth) {
			popup.onSkip.run();
		}
	}

}
