package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Reveals the selected stage; a selection with no stage is ignored.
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
			host.aggregationTab.revealStage(item);
		}
	}
}
