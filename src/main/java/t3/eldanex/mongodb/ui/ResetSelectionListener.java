/*
 * On selection, toggles the type label through InfoBarBase and then rebuilds the ItemPanel of the
 * attached ConditionRow, skipping the rebuild when the row has no panel.
 */
package t3.eldanex.mongodb.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.mongodb.ui.panels.InfoBarBase;

class ResetSelectionListener extends SelectionAdapter
{
  final ConditionRow item;
  final FieldRow owner;
  
  ResetSelectionListener(FieldRow owner, ConditionRow item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    InfoBarBase.toggleTypeLabel();
    ItemPanel panel = this.item.getItemPanel();
    
    if (panel != null) panel.rebuild();           
  }
}
