/*
 * Button action that moves the find bar to its next match.
 */
package t3.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Steps to the next match. */
class FindNextListener extends SelectionAdapter {
	final FindReplaceBar owner;

	FindNextListener(FindReplaceBar owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.findNext();
	}
}
