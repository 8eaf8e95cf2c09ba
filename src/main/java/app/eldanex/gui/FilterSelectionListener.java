/*
 * Applies the owner panel's filter using the table's selection as read when the event fires, not
 * data carried by the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilterSelectionListener extends SelectionAdapter {
      final FilterPanel owner;

      FilterSelectionListener( FilterPanel filterPanel ) {
         owner = filterPanel;
      }

      @Override
      public void widgetSelected( SelectionEvent event ) {
         owner.applyFilter( owner.table.getSelection() );
      }
   }
