/*
 * On selection, enables every stage through the controller; it only ever passes true, so it never
 * disables stages.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditorCyAdapter extends SelectionAdapter {
  final AggregationController editor;

  EditorCyAdapter(AggregationController editor) {
    this.editor = editor;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    editor.setAllStagesEnabled(true);
  }
}
