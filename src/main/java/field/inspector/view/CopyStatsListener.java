/*
 * Handles the copy action of the inspector by queueing the panel's clipboard copy.
 */
package field.inspector.view;

import javafx.application.Platform;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the statistics shown into the clipboard (on the JavaFX thread, which owns it).
 */
class CopyStatsListener extends SelectionAdapter {
    final InspectorPanel panel;

    CopyStatsListener(InspectorPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // runLater returns at once; the copy runs later on the JavaFX thread, not inside this SWT
        // handler.
        Platform.runLater(panel::copyToClipboard);
    }
}
