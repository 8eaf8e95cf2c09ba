/*
 * On each tab folder selection, refreshes the front tab's control when it is a MaskingToolbar,
 * then refreshes the owning tab's state.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * When a tab of the data masking tab comes to the front, a unit tab shows its unit's current
 * rules and the window's actions follow the tab.
 */
class TabSelectListener extends SelectionAdapter {

	private final DataMaskingTab tab;

	TabSelectListener(DataMaskingTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// A folder with no selection, or a front control of another kind, skips the refresh.
		if (tab.tabFolder.getSelection() != null && tab.tabFolder.getSelection().getControl() instanceof MaskingToolbar) {
			((MaskingToolbar) tab.tabFolder.getSelection().getControl()).refresh();
		}
		tab.refreshState();
	}
}
