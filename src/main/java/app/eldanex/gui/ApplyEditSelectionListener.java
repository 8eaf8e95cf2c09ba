/*
 * Handles a menu selection by choosing between two app-window actions: opening current operations,
 * or reopening the active tab's connection, database and collection. The active tab comes from the
 * owner's supplier at click time.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.ui.view.ConnectionView;

class ApplyEditSelectionListener extends SelectionAdapter {
      final DatabaseMenuBuilder owner;

      ApplyEditSelectionListener( DatabaseMenuBuilder owner ) {
         this.owner = owner;
      }

      @Override
      public void widgetSelected( SelectionEvent event ) {
         // The instanceof tests below route a null or non-ConnectionView result to the first
         // branch.
         var activeView = owner.appWindow.findTab( owner.activeTabSupplier.get(), ConnectionView.class );
         // The focused tree's selection, else the active tab's connection, database and collection
         // (the item is enabled for either).
         if ( owner.appWindow.getConnectionTree().isFocused() || !( activeView instanceof ConnectionView ) ) {
            owner.appWindow.openCurrentOperations();
         } else if ( activeView instanceof ConnectionView connectionView ) {
            owner.appWindow.open(
               owner.activeTabSupplier.get(), connectionView.getConnection(),
               connectionView.getDatabase(),
               connectionView.getCollection()
            );
         }
      }
   }
