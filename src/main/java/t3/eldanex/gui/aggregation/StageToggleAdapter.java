package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toggles the captured stage, but only when the stage is non-null and the aggregation tab reports
 * that stages can currently be modified; otherwise the click is ignored.
 */
class StageToggleAdapter extends SelectionAdapter {
  final StageEntry stage;
  final StageMenuContext menuContext;

  StageToggleAdapter(StageMenuContext menuContext, StageEntry stage) {
    this.menuContext = menuContext;
    this.stage = stage;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (stage != null && menuContext.stagesPanel.aggregationTab.canModifyStages()) {
      menuContext.stagesPanel.aggregationTab.toggleStage(stage);
    }
  }
}
