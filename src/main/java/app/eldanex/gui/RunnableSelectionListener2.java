/*
 * Adapts any Runnable into a selection listener, running it once per selection event on the thread
 * delivering the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener2 extends SelectionAdapter {
      final Runnable action;

      RunnableSelectionListener2( Runnable action ) {
         this.action = action;
      }

      @Override
      public void widgetSelected( SelectionEvent e ) {
         action.run();
      }
   }
