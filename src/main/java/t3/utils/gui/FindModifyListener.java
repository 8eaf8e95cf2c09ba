/*
 * Restarts the search from the first match on every edit of the search text.
 */
package t3.utils.gui;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/** Searches as the user types. */
class FindModifyListener implements ModifyListener {
	final FindReplaceBar owner;

	FindModifyListener(FindReplaceBar owner) {
		this.owner = owner;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		// New search text: query again and select the first match.
		owner.resetSearch();
		// Index 0 starts the new search at the first match.
		owner.search(owner.getSearchText(), 0);
	}
}
