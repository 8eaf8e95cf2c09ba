/*
 * Menu listener that gets the document area from the owner's supplier and closes its active tab,
 * passing the prompt flag on.
 */
package app.eldanex.gui;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.swt.tabs.ActiveView;
import t3.utils.swt.tabs.ConnectionPicker;
import t3.utils.swt.tabs.DocWriter;

/**
 * The View menu's "Close Tab": closes the active tab of the document area, asking the tab first
 * when it has unsaved work (unless built without prompt).
 */
class ViewTabCloseListener extends SelectionAdapter {

	final ViewMenuBuilder owner;

	final boolean prompt;

	ViewTabCloseListener(ViewMenuBuilder owner, boolean prompt) {
		this.owner = owner;
		this.prompt = prompt;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// The supplied value must be a ConnectionPicker or the cast throws; a null value is
		// handled next.
		ConnectionPicker picker = (ConnectionPicker) owner.documentSupplier.get();
		if (picker == null || picker.isDisposed()) {
			return;
		}
		CTabItem item = picker.getActiveItem();
		// A DocWriter item closes itself; otherwise the item's control is tried as an ActiveView.
		// Any other tab, or no active tab, is left open.
		if (item instanceof DocWriter writer) {
			writer.close(prompt);
		} else if (item != null && item.getControl() instanceof ActiveView view) {
			view.close(prompt);
		}
	}
}
