/*
 * Selection listener that asks the controller to add a stage on every selection, without reading
 * the event.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditorAprAdapter extends SelectionAdapter {
  final AggregationController editor;

  EditorAprAdapter(AggregationController editor) {
    this.editor = editor;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    editor.addStage();
  }
}
