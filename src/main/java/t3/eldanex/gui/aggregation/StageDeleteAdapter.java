package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Deletes the stage only when the controller currently allows stage changes.
 */
class StageDeleteAdapter extends SelectionAdapter {
  final AggregationController editor;
  final StageEntry stage;

  StageDeleteAdapter(AggregationController editor, StageEntry stage) {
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
