/*
 * Forwards each focus gain on the control it is added to as an overall-focus notice to the
 * collation options composite; the event is not read.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Tells the collation options that the custom collation checkbox got the focus.
 */
class CollationFocusListener extends FocusAdapter {
	final CollationOptionsComposite owner;

	CollationFocusListener(CollationOptionsComposite owner) {
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent e) {
		owner.notifyOverallFocus();
	}
}
