package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tree menu "Manage Users": opens the users tab of the owner's app window.
 */
class AppWindowQbListener extends SelectionAdapter {
      final ConnectionSelection owner;

      AppWindowQbListener( ConnectionSelection owner ) {
         this.owner = owner;
      }

      @Override
      public void widgetSelected( SelectionEvent event ) {
         owner.appWindow.openUsers();
      }
   }
