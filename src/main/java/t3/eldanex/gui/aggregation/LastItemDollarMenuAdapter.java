/*
 * When the selected index of operatorCombo equals the last item's index, sets the text to "$" and
 * moves the selection using its length, 1. Selecting any other item leaves the combo untouched.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;

class LastItemDollarMenuAdapter extends SelectionAdapter {
  final PipelinePreview toolbar;

  LastItemDollarMenuAdapter(PipelinePreview toolbar) {
    this.toolbar = toolbar;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (toolbar.operatorCombo.getSelectionIndex() == toolbar.operatorCombo.getItemCount() - 1) {
      toolbar.operatorCombo.setText("$");
      toolbar.operatorCombo.setSelection(new Point(toolbar.operatorCombo.getText().length(), 0));
    }
  }
}
