/*
 * Selection listener that asks the controller to refresh its view whenever selected; it carries no
 * state besides the controller.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditorQoAdapter extends SelectionAdapter {
  final AggregationController editor;

  EditorQoAdapter(AggregationController editor) {
    this.editor = editor;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    editor.refreshView();
  }
}
