package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.navigation.NavigationHelper;

class CopyConnectionListener extends SelectionAdapter {
    final ShellMenuBuilder builder;

    CopyConnectionListener(ShellMenuBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // "Load file": opens a file into an editor of the current document area.
        NavigationHelper.open(builder.connection);
    }
}
