/*
 * Copies the SortRow selector's current selection index into a FieldViewState, then refreshes the
 * row and has its controller clear, rerun the model and refresh the view, in that order.
 */
package t3.eldanex.mongodb.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.mongodb.querybuilder.ui.state.FieldViewState;

class CommitSelectionListener extends SelectionAdapter
{
  final FieldViewState valueSink;
  final SortRow owner;
  
  CommitSelectionListener(SortRow owner, FieldViewState valueSink) {
    this.owner = owner;
    this.valueSink = valueSink;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    this.valueSink.selectIndex(owner.selector.getSelection());
    this.owner.refresh();
    this.owner.controller.clear();
    this.owner.controller.getModel().run();
    this.owner.controller.refreshView();
  }
}
