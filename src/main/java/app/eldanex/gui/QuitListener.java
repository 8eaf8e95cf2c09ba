package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class QuitListener extends SelectionAdapter {
    final DatabaseMenuBuilder builder;

    QuitListener(DatabaseMenuBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // "Add / Edit Stored Functions": opens the stored functions of the selected database.
        builder.appWindow.editStoredFunctions();
    }
}
