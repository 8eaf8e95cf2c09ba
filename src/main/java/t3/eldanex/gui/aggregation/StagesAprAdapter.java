package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that adds a stage through the aggregation tab reached via the menu context's
 * stages panel.
 */
class StagesAprAdapter extends SelectionAdapter {
  final StageMenuContext menuContext;

  StagesAprAdapter(StageMenuContext menuContext) {
    this.menuContext = menuContext;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    menuContext.stagesPanel.aggregationTab.addStage();
  }
}
