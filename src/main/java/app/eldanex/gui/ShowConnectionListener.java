package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowConnectionListener extends SelectionAdapter {
    final ShellMenuBuilder builder;

    ShowConnectionListener(ShellMenuBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // "Open Map-Reduce": opens the map-reduce editor, telling the window the menu is the source.
        builder.appWindow.openMapReduce("shellMenu");
    }
}
