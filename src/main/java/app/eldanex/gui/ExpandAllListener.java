/*
 * Forwards a selection to the owner's expandAll; the event itself is unused, so any
 * selection-firing widget can trigger it.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExpandAllListener extends SelectionAdapter {
      final ConnectionSelection owner;

      ExpandAllListener( ConnectionSelection owner ) {
         this.owner = owner;
      }

      @Override
      public void widgetSelected( SelectionEvent event ) {
         owner.expandAll();
      }
   }
