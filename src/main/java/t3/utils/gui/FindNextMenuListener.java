/*
 * Menu action that moves the find bar to its next match, like the next button.
 */
package t3.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The "Find Next" menu item. */
class FindNextMenuListener extends SelectionAdapter {
	final FindReplaceBar owner;

	FindNextMenuListener(FindReplaceBar owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.findNext();
	}
}
