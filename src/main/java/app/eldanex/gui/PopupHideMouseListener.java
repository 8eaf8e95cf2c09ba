/*
 * Hides the owner's tooltip popup on a mouse press, then disposes it 100 ms later on the display's
 * thread.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Shell;

class PopupHideMouseListener extends MouseAdapter {
      final TooltipPopup owner;
      final Shell shell;

      PopupHideMouseListener( TooltipPopup owner, Shell shell ) {
         this.owner = owner;
         this.shell = shell;
      }

      @Override
      public void mouseDown( MouseEvent e ) {
         // Keeps a press arriving after disposal from calling methods on a disposed shell, which
         // SWT rejects with an exception.
         if ( owner.popupShell.isDisposed() ) return;

         owner.popupShell.setVisible( false );
         shell.getDisplay().timerExec( 100, owner.popupShell::dispose );
      }
   }
