/*
 * Inserts a new stage after the captured one, at getStageNum() + 1 with true, through the panel's
 * aggregation tab; a null stage is ignored.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StageGoToNextAdapter extends SelectionAdapter {
  final StageEntry stage;
  final StageMenuContext menuContext;

  StageGoToNextAdapter(StageMenuContext menuContext, StageEntry stage) {
    this.menuContext = menuContext;
    this.stage = stage;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (stage != null) {
      menuContext.stagesPanel.aggregationTab.insertStage(stage.getStageNum() + 1, true);
    }
  }
}
