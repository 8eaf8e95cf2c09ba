/*
 * Selection handler that runs its AppAction through the owner's application window, passing the
 * owner connection's selection read when the item is chosen, not when the listener was built.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.task.ui.AppAction;

class ViewSpecOpenListener extends SelectionAdapter {

    final AppAction viewSpec;
    final ShellMenuBuilder owner;

    ViewSpecOpenListener(final ShellMenuBuilder menuBuilder, final AppAction action) {
        super();
        owner = menuBuilder;
        viewSpec = action;
    }

    @Override
    public void widgetSelected(final SelectionEvent evt) {
        owner.appWindow.runAction(viewSpec, owner.connection.getSelection());
    }
}
