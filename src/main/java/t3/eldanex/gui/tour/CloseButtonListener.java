/*
 * Runs the tour window's onFinish action when a mouse release lands inside the close image, which
 * starts at popup.closeX and a scaled 10 pixels from the top; releases elsewhere are ignored.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

import t3.utils.swt.SwtUtils;

class CloseButtonListener extends MouseAdapter {
	final TourWindow popup;
	
	CloseButtonListener(TourWindow popup) {
		this.popup = popup;
	}

	@Override
	public void mouseUp(MouseEvent e) {
		int y = SwtUtils.scale(10);
		if (e.x < popup.closeX || e.x > popup.closeX + TourWindow.closeImageWidth) 
			return;
		
		if (e.y < y || e.y > y + TourWindow.closeImageHeight)
			return;

		popup.onFinish.run();
	}

}
