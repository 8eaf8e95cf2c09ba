/*
 * Writes a progress text into the label of the overview that holds the unit table, and clears it
 * with an empty string; nothing happens once the table is disposed or sits in another parent.
 */
package t3.eldanex.gui.sqlmigration;

import t3.utils.swt.SwtUtils;

/**
 * Shows on the overview what the migration tab is busy loading.
 */
class OverviewPanel {

	private final SqlImportTab owner;

	OverviewPanel(SqlImportTab owner) {
		this.owner = owner;
	}

	void showProgress(String progress) {
		setText(progress);
	}

	void hideProgress() {
		setText("");
	}

	private void setText(String text) {
		// the overview is rebuilt when mappings are opened, so it is looked up each time
		if (!SwtUtils.isDisposed(owner.unitTable.getTable()) && owner.unitTable.getTable().getParent() instanceof OverviewContent content) {
			content.progressLabel.setText(text);
			content.layout(true);
		}
	}
}
