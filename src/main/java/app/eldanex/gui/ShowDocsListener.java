/*
 * When selected, calls NavigationHelper.save with the connection held by the ShellMenuBuilder it
 * was created with, read at click time.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.navigation.NavigationHelper;

class ShowDocsListener extends SelectionAdapter {

    final ShellMenuBuilder target;

    ShowDocsListener(ShellMenuBuilder n) {

        this.target = n;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        // "Save file": saves the active editor's file.
        NavigationHelper.save(target.connection);
    }
}
