/*
 * Copies the selected field from the source side to the opposite side through the context's sync
 * view each time it is selected.
 */
package app.sync.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.merge.MergeSide;

class SourceSelectAllListener extends SelectionAdapter
{
  final DiffViewContext context;

  SourceSelectAllListener(DiffViewContext context)
  {
    this.context = context;
  }


  @Override
  public void widgetSelected(SelectionEvent e)
  {
    context.syncView.copyFieldToOpposite(MergeSide.SOURCE);
  }

}
