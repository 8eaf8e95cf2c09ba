/*
 * On selection, removes the captured stage through the stages panel's aggregation tab. It does
 * nothing when the stage is null and performs no canModifyStages check.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StageRemoveAdapter extends SelectionAdapter {
  final StageEntry stage;
  final StageMenuContext menuContext;

  StageRemoveAdapter(StageMenuContext menuContext, StageEntry stage) {
    this.menuContext = menuContext;
    this.stage = stage;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (stage != null) {
      menuContext.stagesPanel.aggregationTab.removeStage(stage);
    }
  }
}
