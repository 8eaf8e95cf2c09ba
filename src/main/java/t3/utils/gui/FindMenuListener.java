/*
 * Menu action that asks the bar's controller to open the find bar without the replace row.
 */
package t3.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The "Find" menu item: opens the bar without the replace row. */
class FindMenuListener extends SelectionAdapter {
	final FindReplaceBar owner;

	FindMenuListener(FindReplaceBar owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.controller.openFindBar(true, false);
	}
}
