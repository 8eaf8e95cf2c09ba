package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes shell menu selection on to AppWindow using the "shellMenu" id.
 */
class ShellMenuSelectListener extends SelectionAdapter {

    final ShellMenuBuilder owner;

    ShellMenuSelectListener(ShellMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        owner.appWindow.onMenuSelected("shellMenu");
    }
}
