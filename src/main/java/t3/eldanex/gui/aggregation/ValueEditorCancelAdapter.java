package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * On a double-click, cancels editing in the aggregation pane; no other mouse events are handled.
 */
class ValueEditorCancelAdapter extends MouseAdapter {
  final AggregationPane valueEditor;

  ValueEditorCancelAdapter(AggregationPane valueEditor) {
    this.valueEditor = valueEditor;
  }

  @Override
  public void mouseDoubleClick(MouseEvent e) {
    valueEditor.cancelEditing();
  }
}
