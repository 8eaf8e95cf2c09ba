/*
 * Passes a tree-menu selection straight to the owner's app window; neither the event nor the
 * tree's selection is used.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tree menu "Connect...": opens the connection manager.
 */
class ShowPanelSelectionListener extends SelectionAdapter {
      /**
       * Held only to reach appWindow, which is read at each selection.
       */
      final ConnectionSelection owner;

      ShowPanelSelectionListener( ConnectionSelection owner ) {
         this.owner = owner;
      }

      @Override
      public void widgetSelected( SelectionEvent event ) {
         owner.appWindow.openConnectionManager();
      }
   }
