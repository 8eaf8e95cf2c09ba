package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that asks the owner's app window to reload its connections.
 */
class AppWindowSelectionListener2 extends SelectionAdapter {
      final ConnectionSelection owner;

      AppWindowSelectionListener2( ConnectionSelection owner ) {
         this.owner = owner;
      }

      @Override
      public void widgetSelected( SelectionEvent event ) {
         owner.appWindow.refreshConnections();
      }
   }
