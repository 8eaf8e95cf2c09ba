/*
 * Loads the previous page of the sync view when selected.
 */
package app.sync.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PageDownListener extends SelectionAdapter
{
  final SyncViewContainer panel;


  PageDownListener(SyncViewContainer panel)
  {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent event)
  {
    panel.onVisible();

    if (panel.currentPage == 0)
      return;
    // Clamped at zero: with a page size of 50, a current position of 100 loads from 50, while 30
    // loads from 0.
    int newFirstItem = Math.max(0, panel.currentPage - panel.pageSize);
    panel.loadPage(newFirstItem, panel.pageSize);
  }
}
