/*
 * Button handler that hands the replacement of the current match to the owning find/replace bar.
 */
package t3.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Replaces the current match and moves on. */
class ReplaceListener extends SelectionAdapter {
	final FindReplaceBar owner;

	ReplaceListener(FindReplaceBar owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.replaceCurrent();
	}
}
