/*
 * Runs the find bar's search again from the start whenever the Match Case option changes.
 */
package t3.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Searches again when "Match Case" is toggled. */
class MatchCaseListener extends SelectionAdapter {
	final FindReplaceBar owner;

	MatchCaseListener(FindReplaceBar owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The matches change with the option, so the search queries again.
		owner.resetSearch();
		// Offset 0 searches the current text again from its beginning.
		owner.search(owner.getSearchText(), 0);
	}
}
