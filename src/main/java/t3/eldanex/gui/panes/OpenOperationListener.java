/*
 * Button listener that opens the operation selected in the Operations pane in the pane's
 * operations view.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenOperationListener extends SelectionAdapter {
  final OperationsPane pane;

  OpenOperationListener(OperationsPane pane) {
    this.pane = pane;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    pane.getSelectedOperation()
        .ifPresent(primitiveNode -> {
          // Does nothing when no operation is selected.
          pane.operationsView.open(primitiveNode);
        });
  }
}
