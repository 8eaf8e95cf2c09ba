/*
 * Refreshes the given connection tree panel whenever a selection event fires; the event's contents
 * are ignored.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener2 extends SelectionAdapter {
      final ConnectionTreePanel refreshable;

      RefreshSelectionListener2( ConnectionTreePanel refreshable ) {
         this.refreshable = refreshable;
      }

      @Override
      public void widgetSelected( SelectionEvent e ) {
         refreshable.refresh();
      }
   }
