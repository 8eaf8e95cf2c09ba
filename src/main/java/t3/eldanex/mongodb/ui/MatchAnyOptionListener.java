/*
 * Any selection event switches the ListPanel controller to MatchMode.OR, without checking the
 * widget's own selected state.
 */
package t3.eldanex.mongodb.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MatchAnyOptionListener extends SelectionAdapter
{
  final ListPanel owner;
  
  MatchAnyOptionListener(ListPanel owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    this.owner.controller.select(MatchMode.OR);
  }
}
