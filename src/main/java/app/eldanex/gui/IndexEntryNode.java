package app.eldanex.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Tells the collation options that one of its option combos got the focus.
 */
class IndexEntryNode extends FocusAdapter {
	final ComboSelector selector;
	final CollationOptionsComposite owner;

	IndexEntryNode(ComboSelector selector, CollationOptionsComposite owner) {
		this.selector = selector;
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent e) {
		owner.notifyOverallFocus();
	}
}
