package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;

/**
 * Acts only when the last item of valueCombo is selected. It then sets the text to "$" and places
 * the selection point using the new length, 1. Selecting any other item is left as it is.
 */
class ValueEditorDollarAdapter extends SelectionAdapter {
  final AggregationPane valueEditor;

  ValueEditorDollarAdapter(AggregationPane valueEditor) {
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
