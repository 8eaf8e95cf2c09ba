/*
 * Inserts a stage right after the captured stage by calling insertStage with stageNum + 1 and
 * true. Example: stage 2 gives position 3.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class GoToNextStageAdapter extends SelectionAdapter {
  final AggregationController editor;
  final StageEntry stage;

  GoToNextStageAdapter(AggregationController editor, StageEntry stage) {
    this.editor = editor;
    this.stage = stage;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    editor.insertStage(stage.stageNum + 1, true);
  }
}
