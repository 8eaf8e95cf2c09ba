package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener of the "Open Collection Tab" menu item: opens a collection tab, passing the
 * "shellMenu" source id.
 */
class ShellMenuSelectListener extends SelectionAdapter {

    final ShellMenuBuilder owner;

    ShellMenuSelectListener(ShellMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        owner.appWindow.openCollection("shellMenu");
    }
}
