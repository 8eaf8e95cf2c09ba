/*
 * Button action that moves the find bar back to its previous match.
 */
package t3.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Steps to the previous match. */
class FindPreviousListener extends SelectionAdapter {
	final FindReplaceBar owner;

	FindPreviousListener(FindReplaceBar owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.findPrevious();
	}
}
