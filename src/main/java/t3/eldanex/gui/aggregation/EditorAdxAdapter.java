/*
 * Selection listener that runs the controller's pipeline each time its widget is selected; the
 * event details are ignored.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditorAdxAdapter extends SelectionAdapter {
  final AggregationController editor;

  EditorAdxAdapter(AggregationController editor) {
    this.editor = editor;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    editor.runPipeline();
  }
}
