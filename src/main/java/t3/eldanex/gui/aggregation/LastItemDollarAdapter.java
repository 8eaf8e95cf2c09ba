/*
 * Acts only when the operatorCombo's selected item is the last one. It then replaces the text with
 * "$" and places the selection point using the new text's length, which is 1, so that typing
 * continues after the dollar sign.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;

class LastItemDollarAdapter extends SelectionAdapter {
  final PipelinePreview toolbar;

  LastItemDollarAdapter(PipelinePreview toolbar) {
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
