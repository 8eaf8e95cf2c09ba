/*
 * Flips the view's aiHelperVisible flag, then asks the tab to toggle the helper and relays the
 * view out. The cast throws ClassCastException unless the view also implements AiCapableTab.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AiCapableTab;

/**
 * Shows or hides the AI helper.
 */
final class AiHelperToggleListener extends SelectionAdapter {

	private final CollectionView view;

	AiHelperToggleListener(CollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Flipped before the two calls below, so both run after the flag has its new value.
		view.aiHelperVisible = !view.aiHelperVisible;
		((AiCapableTab) view).toggleAiHelper();
		view.updateAiHelperLayout();
	}
}
