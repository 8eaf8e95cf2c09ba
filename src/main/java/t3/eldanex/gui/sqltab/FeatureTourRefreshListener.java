/*
 * Both a move and a resize of the watched control refresh the single FeatureTour instance from
 * FeatureTour.get(), so the tour's current step follows the new position or size.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

import app.eldanex.gui.tour.FeatureTour;

/** Moving or resizing the window places the feature tour's step again. */
final class FeatureTourRefreshListener implements ControlListener {

	private final SqlTab tab;

	FeatureTourRefreshListener(SqlTab tab) {
		this.tab = tab;
	}

	@Override
	public void controlMoved(ControlEvent e) {
		FeatureTour.get().refresh();
	}

	@Override
	public void controlResized(ControlEvent e) {
		FeatureTour.get().refresh();
	}
}
