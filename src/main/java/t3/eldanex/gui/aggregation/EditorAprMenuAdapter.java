/*
 * On each selection, calls addStage on the controller it was built with; the event object itself
 * is not read.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditorAprMenuAdapter extends SelectionAdapter {
  final AggregationController editor;

  EditorAprMenuAdapter(AggregationController editor) {
    this.editor = editor;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    editor.addStage();
  }
}
