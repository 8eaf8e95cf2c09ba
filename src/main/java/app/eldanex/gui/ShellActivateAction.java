/*
 * Activates the app window's shell, then has the owner's app window bring that shell to the front
 * when the action runs.
 */
package app.eldanex.gui;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

class ShellActivateAction extends Action {
      final ShellMenuBuilder owner;

      ShellActivateAction( ShellMenuBuilder owner ) {
         this.owner = owner;
      }

      @Override
      public void run() {
         Shell shell = AppWindow.getShell();
         shell.setActive();
         owner.appWindow.bringToFront( shell );
      }
   }
