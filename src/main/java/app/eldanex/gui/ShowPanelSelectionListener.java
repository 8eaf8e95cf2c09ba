package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that makes the owner's app window panels visible.
 */
class ShowPanelSelectionListener extends SelectionAdapter {
      final ConnectionSelection owner;

      ShowPanelSelectionListener( ConnectionSelection owner ) {
         this.owner = owner;
      }

      @Override
      public void widgetSelected( SelectionEvent event ) {
         owner.appWindow.getPanels().setShown( true );
      }
   }
