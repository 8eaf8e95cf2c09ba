/*
 * Copies the panel's selected items, passing the target side, each time the control is selected.
 */
package app.sync.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.merge.MergeSide;

class TargetSelectListener extends SelectionAdapter
{
  final SyncViewContainer panel;


  TargetSelectListener(SyncViewContainer panel)
  {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent event)
  {
    panel.copySelectedItems(MergeSide.TARGET);
  }

}
