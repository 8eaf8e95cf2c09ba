/*
 * Copies the selected element from the source side to the opposite side through the context's sync
 * view on each selection.
 */
package app.sync.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.merge.MergeSide;

class SourceSaveListener extends SelectionAdapter
{
  final DiffViewContext context;

  SourceSaveListener(DiffViewContext context)
  {
    this.context = context;
  }


  @Override
  public void widgetSelected(SelectionEvent e)
  {
    context.syncView.copyElementToOpposite(MergeSide.SOURCE);
  }

}
