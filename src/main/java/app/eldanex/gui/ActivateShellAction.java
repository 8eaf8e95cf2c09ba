/*
 * Action that activates the application window's shell and then passes that same shell to
 * HelpDispatcher.dispatch.
 */
package app.eldanex.gui;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.proxy.HelpDispatcher;

class ActivateShellAction extends Action {
    final ShellMenuBuilder builder;

    ActivateShellAction(ShellMenuBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void run() {
        Shell shell = AppWindow.getShell();
        shell.setActive();
        HelpDispatcher.dispatch(shell);
    }
}
