/*
 * A link selection handler that opens the link target and then hides the invalid-key tip on its
 * ApiKeyPanel.
 */
package t3.utils.connman.ai;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class LinkSelectionListener extends SelectionAdapter {
    final ApiKeyPanel panel;

    LinkSelectionListener(ApiKeyPanel apiKeyPanel) {
        this.panel = apiKeyPanel;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        // A null target skips the launch, but the tip is hidden either way.
        if (selectionEvent.text != null) {
            Program.launch(selectionEvent.text);
        }
        this.panel.hideInvalidKeyTip();
    }
}
