/*
 * Forwards a selection to the owner's collapseAll; the event's details are ignored, so any
 * selection-firing widget can use it.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollapseAllListener extends SelectionAdapter {
      final ConnectionSelection owner;

      CollapseAllListener( ConnectionSelection owner ) {
         this.owner = owner;
      }

      @Override
      public void widgetSelected( SelectionEvent event ) {
         owner.collapseAll();
      }
   }
