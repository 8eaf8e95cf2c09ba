/*
 * Selection listener that calls runPipeline on the controller it holds each time it is selected;
 * the event contents are not used.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditorAdxMenuAdapter extends SelectionAdapter {
  final AggregationController editor;

  EditorAdxMenuAdapter(AggregationController editor) {
    this.editor = editor;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    editor.runPipeline();
  }
}
