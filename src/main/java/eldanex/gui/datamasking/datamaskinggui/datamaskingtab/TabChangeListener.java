/*
 * On each selection in the tab folder, sets whether the Edit and Remove unit items are enabled.
 * The state depends on which tab is in front and on whether the unit table has a selection.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.swt.SwtUtils;

/**
 * Keeps the unit tool items in line with the tab in front: on the overview they follow the
 * selection of the unit table; on a unit tab only "Remove unit" (that unit) is offered.
 */
class TabChangeListener extends SelectionAdapter {

	private final DataMaskingTab tab;

	TabChangeListener(DataMaskingTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		boolean overview = tab.tabFolder.getSelection() == tab.overviewTab;
		// When there is no table yet, nothing counts as selected.
		boolean selected = tab.unitTable != null && !tab.unitTable.getStructuredSelection().isEmpty();
		if (SwtUtils.isAlive(tab.editUnitItem)) {
			tab.editUnitItem.setEnabled(overview && selected);
		}
		if (SwtUtils.isAlive(tab.removeUnitItem)) {
			// On a unit tab, Remove stays enabled without any table selection; on the overview it
			// needs one.
			tab.removeUnitItem.setEnabled(!overview || selected);
		}
	}
}
