/*
 * Passes the target of each clicked link to the banner's callback and does nothing while no
 * callback is set.
 */
package t3.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Hands the target of the clicked link (the href, or the link text when there is none) to the
 * banner's current callback.
 */
class LinkSelectionListener extends SelectionAdapter {
	final LinkBanner owner;

	LinkSelectionListener(LinkBanner owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The callback is read on each click, so setCallback takes effect for later clicks.
		if (owner.callback != null) {
			owner.callback.accept(e.text);
		}
	}
}
