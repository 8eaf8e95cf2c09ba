/*
 * Fires EXAMPLE_UPDATE when the fixed-string editor's field loses focus, so the example is masked
 * again with the text typed.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.methods;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTabEventType;

/** When the fixed string loses the focus, the example is shown for the value typed. */
class FixedStringFocusListener extends FocusAdapter {

	private final FixedStringEditor owner;

	FixedStringFocusListener(FixedStringEditor owner) {
		this.owner = owner;
	}

	@Override
	public void focusLost(FocusEvent e) {
		// The owner's controller stays null until MethodEditorBase.init has run; before that, the
		// event is dropped.
		if (owner.controller != null) {
			owner.controller.fire(MaskingTabEventType.EXAMPLE_UPDATE, null);
		}
	}
}
