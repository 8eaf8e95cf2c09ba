/*
 * Forwards any selection on the widget it is attached to to the owning AiHelpComposite's
 * openSettings.
 */
package t3.eldanex.gui.chatGPT.aihelper;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerSelectionAdapter extends SelectionAdapter {
	final AiHelpComposite owner;

	OwnerSelectionAdapter(AiHelpComposite owner) { this.owner = owner; }

	@Override
	public void widgetSelected(SelectionEvent e) { this.owner.openSettings(); }
}
