/*
 * Runs a manual update check from a menu item without blocking the UI: the item is disabled, the
 * check runs on a named background thread, and the item is re-enabled afterwards on the UI thread.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

import app.utils.NamedThread;
import t3.utils.gui.ActionMenuItem;
import t3.utils.online.updates.UpdateManager;

class ManualUpdateListener extends SelectionAdapter {

    final ActionMenuItem menuItem;
    final ShellMenuBuilder builder;

    ManualUpdateListener(ShellMenuBuilder builder, ActionMenuItem menuItem) {
        this.builder = builder;
        this.menuItem = menuItem;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        menuItem.setEnabled(false);
        ActionMenuItem menuItem = this.menuItem;
        new NamedThread(() -> {
            UpdateManager.getInstance().performManualUpdateCheck();
            // Widget calls must happen on the display thread, and the item may already be disposed
            // by the time the check ends.
            Display.getDefault().asyncExec(() -> {
                if (!menuItem.isDisposed()) {
                    menuItem.setEnabled(true);
                }
            });
        }, "performManualUpdateCheck").start();
    }

}
