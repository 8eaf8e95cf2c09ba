package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Moves the selected stage down; a selection with no stage is ignored.
 */
class SelectedItemListener extends SelectionAdapter {
	final StageListPanel host;

	SelectedItemListener(StageListPanel host) {
		this.host = host;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		StageEntry item = host.getSelectedStage();
		if (item != null) {
			host.aggregationTab.moveStageDown(item);
		}
	}
}
