/*
 * Forwards key presses to the shortcut listener only while the results view is not disposed, so
 * keys that arrive after the view is gone do nothing.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

/**
 * Passes the table view's key presses to the results view's shortcut listener while the view is
 * alive.
 */
class RootKeyListener extends KeyAdapter {
	final AggregationDocsView view;
	final KeyListener shortcuts;

	RootKeyListener(AggregationDocsView view, KeyListener shortcuts) {
		this.view = view;
		this.shortcuts = shortcuts;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (!view.isDisposed()) {
			shortcuts.keyPressed(e);
		}
	}
}
