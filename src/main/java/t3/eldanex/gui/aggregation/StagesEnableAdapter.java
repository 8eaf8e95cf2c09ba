package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * On selection, enables every stage through the aggregation tab reached via the menu context; it
 * always passes true and never disables.
 */
class StagesEnableAdapter extends SelectionAdapter {
  final StageMenuContext menuContext;

  StagesEnableAdapter(StageMenuContext menuContext) {
    this.menuContext = menuContext;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    menuContext.stagesPanel.aggregationTab.setAllStagesEnabled(true);
  }
}
