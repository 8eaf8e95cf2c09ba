/*
 * Forwards a click to the aggregation tab reached through the stage list panel, passing whichever
 * stage that panel reports as selected when the event arrives.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Duplicates the selected stage; does nothing when no stage is selected.
 */
class DuplicateSelectedStageAdapter extends SelectionAdapter {
  final StageListPanel stagesPanel;

  DuplicateSelectedStageAdapter(StageListPanel stagesPanel) {
    this.stagesPanel = stagesPanel;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    StageEntry stage = stagesPanel.getSelectedStage();
    if (stage != null) {
      stagesPanel.aggregationTab.duplicateStage(stage);
    }
  }
}
