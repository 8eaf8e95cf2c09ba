/*
 * Pops up a drop-down menu just under the owner's control when the mouse is pressed on it.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;

class MenuDropdownListener extends MouseAdapter {
      final ActionHolder owner;
      final Menu menu;

      MenuDropdownListener( ActionHolder owner, Menu menu ) {
         this.owner = owner;
         this.menu = menu;
      }

      @Override
      public void mouseDown( MouseEvent e ) {
         // find the absolute position of the control, and pop the menu up
         // just below it.

         var bounds = owner.control.getBounds();
         // getBounds is parent-relative, so the parent maps the origin to display coordinates;
         // adding the height puts the menu's top at the control's bottom edge.
         var pos = owner.control.getParent().toDisplay( new Point( bounds.x, bounds.y ) );

         menu.setLocation( pos.x, pos.y + bounds.height );
         menu.setVisible( true );
      }
   }
