package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toggles the stage only when the controller currently allows stage changes.
 */
class StageSelectAdapter extends SelectionAdapter {
  final AggregationController editor;
  final StageEntry stage;

  StageSelectAdapter(AggregationController editor, StageEntry stage) {
    this.editor = editor;
    this.stage = stage;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (editor.canModifyStages()) {
      editor.removeStage(stage);
    }
  }
}
