/*
 * Button handler that replaces every match of the bar's search text with the replace field's text,
 * honouring match case, then searches again.
 */
package t3.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Replaces every match, then searches again. */
class ReplaceAllListener extends SelectionAdapter {
	final FindReplaceBar owner;

	ReplaceAllListener(FindReplaceBar owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.controller.replaceAll(owner.getSearchText(), owner.replaceText.getText(), owner.isMatchCase());
		// The replaced text changes what matches, so the search state is reset before the search
		// runs again.
		owner.resetSearch();
		owner.search(owner.getSearchText(), 0);
	}
}
