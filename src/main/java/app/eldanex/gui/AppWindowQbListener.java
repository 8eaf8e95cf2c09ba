package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that opens a query window from the owner's app window.
 */
class AppWindowQbListener extends SelectionAdapter {
      final ConnectionSelection owner;

      AppWindowQbListener( ConnectionSelection owner ) {
         this.owner = owner;
      }

      @Override
      public void widgetSelected( SelectionEvent event ) {
         owner.appWindow.openQueryWindow();
      }
   }
