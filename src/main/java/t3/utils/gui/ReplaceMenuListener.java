/*
 * Menu handler that asks the bar's controller to open the find bar with its replace row showing.
 */
package t3.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The "Replace" menu item: opens the bar with the replace row. */
class ReplaceMenuListener extends SelectionAdapter {
	final FindReplaceBar owner;

	ReplaceMenuListener(FindReplaceBar owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.controller.openFindBar(true, true);
	}
}
