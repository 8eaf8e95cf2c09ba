package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * On selection, asks the stages panel's aggregation tab to run the stage command for the captured
 * stage. When that stage is null, the selection does nothing.
 */
class StageCommandAdapter extends SelectionAdapter {
  final StageEntry stage;
  final StageMenuContext menuContext;

  StageCommandAdapter(StageMenuContext menuContext, StageEntry stage) {
    this.menuContext = menuContext;
    this.stage = stage;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    if (stage != null) {
      menuContext.stagesPanel.aggregationTab.runStageCommand(stage);
    }
  }
}
