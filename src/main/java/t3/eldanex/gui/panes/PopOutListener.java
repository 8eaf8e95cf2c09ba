/*
 * Button listener that hands the whole action to the pane's popOut method and keeps no state of
 * its own.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Operations pane's "Pop out into full tab" button: shows the pane's operations in an
 * Operations tab of the document area (see {@link OperationsPane#popOut()}).
 */
class PopOutListener extends SelectionAdapter {
	final OperationsPane pane;

	PopOutListener(OperationsPane pane) {
		this.pane = pane;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		pane.popOut();
	}
}
