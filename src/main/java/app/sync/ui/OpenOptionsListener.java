/*
 * Passes each selection to the sync view held by the diff view context, calling its onSyncSelected
 * handler.
 */
package app.sync.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenOptionsListener extends SelectionAdapter
{
  final DiffViewContext context;

  OpenOptionsListener(DiffViewContext context)
  {
    this.context = context;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    context.syncView.onSyncSelected();
  }

}
