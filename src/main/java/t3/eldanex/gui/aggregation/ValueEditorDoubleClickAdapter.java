package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * On a double-click, lets the pane handle it first and then calls updateControls, so the controls
 * show whatever state the handler changed.
 */
class ValueEditorDoubleClickAdapter extends MouseAdapter {
  final AggregationPane valueEditor;

  ValueEditorDoubleClickAdapter(AggregationPane valueEditor) {
    this.valueEditor = valueEditor;
  }

  @Override
  public void mouseDoubleClick(MouseEvent e) {
    valueEditor.handleDoubleClick();
    valueEditor.updateControls();
  }
}
