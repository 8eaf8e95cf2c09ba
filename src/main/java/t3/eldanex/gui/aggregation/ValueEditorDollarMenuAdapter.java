package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;

/**
 * When the selected index equals the index of the final item in valueCombo, sets the text to "$"
 * and moves the selection to position 1, after the dollar sign. Any other selection changes
 * nothing.
 */
class ValueEditorDollarMenuAdapter extends SelectionAdapter {
  final AggregationPane valueEditor;

  ValueEditorDollarMenuAdapter(AggregationPane valueEditor) {
    this.valueEditor = valueEditor;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (valueEditor.valueCombo.getSelectionIndex() == valueEditor.valueCombo.getItemCount() - 1) {
      valueEditor.valueCombo.setText("$");
      valueEditor.valueCombo.setSelection(new Point(valueEditor.valueCombo.getText().length(), 0));
    }
  }
}
