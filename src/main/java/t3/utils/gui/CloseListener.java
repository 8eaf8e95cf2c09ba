/*
 * Hides the find bar and then clears the bar's search state.
 */
package t3.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The close button: hides the bar, like Escape in the search field. */
class CloseListener extends SelectionAdapter {
	final FindReplaceBar owner;

	CloseListener(FindReplaceBar owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.close();
		owner.resetSearch();
	}
}
