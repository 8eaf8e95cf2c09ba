/*
 * Stores the ConditionEditor selector's selection index in a ConditionViewState, then refreshes
 * the editor and has the controller clear, rerun the model and refresh the view, the same sequence
 * CommitSelectionListener runs for sort rows.
 */
package t3.eldanex.mongodb.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.mongodb.querybuilder.ui.state.ConditionViewState;

class EditorSelectionListener extends SelectionAdapter
{
  final ConditionViewState editorFactory;
  final ConditionEditor owner;
  
  EditorSelectionListener(ConditionEditor owner, ConditionViewState editorFactory) {
    this.owner = owner;
    this.editorFactory = editorFactory;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    this.editorFactory.selectIndex(this.owner.selector.getSelection());
    this.owner.refresh();
    this.owner.controller.clear();
    this.owner.controller.getModel().run();
    this.owner.controller.refreshView();
  }
}
