package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * On each mouse press, calls the pane's mouse-down handler and then updateControls, so the
 * controls reflect the changed state.
 */
class ValueEditorMouseAdapter extends MouseAdapter {
  final AggregationPane valueEditor;

  ValueEditorMouseAdapter(AggregationPane valueEditor) {
    this.valueEditor = valueEditor;
  }

  @Override
  public void mouseDown(MouseEvent e) {
    valueEditor.handleMouseDown();
    valueEditor.updateControls();
  }
}
