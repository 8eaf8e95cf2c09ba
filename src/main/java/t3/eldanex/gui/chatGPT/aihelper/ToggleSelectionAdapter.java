/*
 * Forwards any selection on the widget it is attached to to the owning AiHelperPanel's
 * handleSelection.
 */
package t3.eldanex.gui.chatGPT.aihelper;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleSelectionAdapter extends SelectionAdapter {
	final AiHelperPanel owner;

	ToggleSelectionAdapter(AiHelperPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) { this.owner.handleSelection(); }
}
