/*
 * Opens a legend dialog titled Legend whenever the control it listens to is selected. The dialog
 * lists five item kinds, from no difference through source only and target only.
 */
package app.sync.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.compare.sync.LegendDialog;
import t3.compare.sync.LegendItem;

class LegendListener extends SelectionAdapter
{
  final CompareResultsPanel owner;


  LegendListener(CompareResultsPanel owner)
  {
    this.owner = owner;
  }


  @Override
  public void widgetSelected(SelectionEvent e)
  {
    new LegendDialog(owner.getShell(), "Legend", LegendItem.NO_DIFF, LegendItem.DIFFERING, LegendItem.MATCH_FIELDS, LegendItem.SOURCE_ONLY,
        LegendItem.TARGET_ONLY).open();
  }

}
