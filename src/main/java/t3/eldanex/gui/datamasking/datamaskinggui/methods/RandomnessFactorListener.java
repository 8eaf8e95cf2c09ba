/*
 * Copies the spinner's current selection into the owning editor's randomness factor on every text
 * change, so the field always holds the spinner's last value.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.methods;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/** Keeps the editor's randomness factor at the spinner's value. */
class RandomnessFactorListener implements ModifyListener {

	private final RandomnessFactorEditor owner;

	RandomnessFactorListener(RandomnessFactorEditor owner) {
		this.owner = owner;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		owner.randomnessFactor = owner.spinner.getSelection();
	}
}
