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
        // A BaseTab is saved first; the shell tab is saved only when no BaseTab is found.
        BaseTab baseTab = (BaseTab) builder.appWindow.findTab(builder.connection, BaseTab.class);
        IntelliShellComposite intelliShell = (IntelliShellComposite) builder.appWindow.findTab(builder.connection, IntelliShellComposite.class);

        if (baseTab != null) {
            baseTab.save();
        } else if (intelliShell != null) {
            intelliShell.save();
        }

    }
}
