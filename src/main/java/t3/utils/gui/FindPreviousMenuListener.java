/*
 * Forwards a selection of the "Find Previous" menu item to its find bar, which runs the backward
 * search.
 */
package t3.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The "Find Previous" menu item. */
class FindPreviousMenuListener extends SelectionAdapter {
	final FindReplaceBar owner;

	FindPreviousMenuListener(FindReplaceBar owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.findPrevious();
	}
}
