/*
 * On each selection, applies the owner's TTL checkbox state: the expire-after text is enabled to
 * match it, the current expire-after seconds are written to the owner's index, and the owner is
 * notified.
 */
package t3.eldanex.gui.index2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleEnabledListener extends SelectionAdapter {

	final IndexOptionsPanel owner;

	ToggleEnabledListener(IndexOptionsPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.expireAfterText.setEnabled(owner.ttlButton.getSelection());
		owner.index.setExpireAfterSeconds(owner.getExpireAfterSeconds());
		owner.notifyChanged();
	}
}
