package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tree menu "Server Status Charts": opens the charts for the selected connection.
 */
class AppWindowSelectionListener2 extends SelectionAdapter {
      final ConnectionSelection owner;

      AppWindowSelectionListener2( ConnectionSelection owner ) {
         this.owner = owner;
      }

      @Override
      public void widgetSelected( SelectionEvent event ) {
         owner.appWindow.openServerStatusCharts(owner.getSelectedConnection(), null);
      }
   }
