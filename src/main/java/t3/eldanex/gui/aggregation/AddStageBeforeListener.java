/*
 * Selection listener that asks the aggregation editor to insert a new $match stage before a target
 * stage. The target is either fixed at construction or, when none was given, read from the stage
 * list's selection at the moment of the click.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Inserts a new stage right before a stage: the one given, or the one selected in the stage list;
 * with neither it does nothing.
 */
class AddStageBeforeListener extends SelectionAdapter {
	final AggregationController editor;
	final StageListPanel stagePanel;
	final StageEntry stage;

	/**
	 * No fixed stage here, so the target is whatever the panel has selected when the event fires,
	 * not when the listener was made.
	 */
	AddStageBeforeListener(StageListPanel stagePanel) {
		this.stagePanel = stagePanel;
		this.editor = stagePanel.aggregationTab;
		this.stage = null;
	}

	AddStageBeforeListener(AggregationController editor, StageEntry stage) {
		this.stagePanel = null;
		this.editor = editor;
		this.stage = stage;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// A fixed stage wins over the selection; with neither a stage nor a panel the target stays
		// null.
		StageEntry target = stage != null ? stage : stagePanel == null ? null : stagePanel.getSelectedStage();
		if (target != null) {
			// The new stage takes the target's number, which pushes the target one place down.
			editor.insertStage(target.getStageNum(), true);
		}
	}
}
