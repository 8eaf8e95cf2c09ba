/*
 * Handles a shell menu selection by looking up two kinds of tab for the builder's connection in
 * the application window, then toggling the visual query builder on one of them.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.handlers.IntelliShellComposite;

class ShowDetailsListener extends SelectionAdapter {
    final ShellMenuBuilder builder;

    ShowDetailsListener(ShellMenuBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // "Show Visual Query Builder": toggles the builder of the collection tab, else of the shell tab.
        BaseTab baseTab = (BaseTab) builder.appWindow.findTab(builder.connection, BaseTab.class);
        IntelliShellComposite intelliShell = (IntelliShellComposite) builder.appWindow.findTab(builder.connection, IntelliShellComposite.class);

        // BaseTab wins when both exist; when neither is found, the selection does nothing.
        if (baseTab != null) {
            baseTab.toggleVisualQueryBuilder();
        } else if (intelliShell != null) {
            intelliShell.toggleVisualQueryBuilder();
        }

    }
}
