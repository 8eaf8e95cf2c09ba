/*
 * Turns every selection event of the checkbox it is added to into a state-change notice on the
 * collation options composite, whichever way the box was toggled.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Reports a toggle of the custom collation checkbox as a change of the collation options' state.
 */
class CollationToggleListener extends SelectionAdapter {
	final CollationOptionsComposite owner;

	CollationToggleListener(CollationOptionsComposite owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.notifyStateChanged();
	}
}
