/*
 * Removes the stage list's selected stage through the editor when it is selected; nothing happens
 * when no stage is selected or when the editor's canRemoveStages returns false.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Deletes the stage selected in the stage list, if the editor allows removing stages.
 */
class DeleteStageListener extends SelectionAdapter {
	final StageListPanel stagePanel;

	DeleteStageListener(StageListPanel stagePanel) {
		this.stagePanel = stagePanel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		StageEntry stage = stagePanel.getSelectedStage();
		if (stage != null && stagePanel.aggregationTab.canRemoveStages()) {
			stagePanel.aggregationTab.removeStage(stage);
		}
	}
}
