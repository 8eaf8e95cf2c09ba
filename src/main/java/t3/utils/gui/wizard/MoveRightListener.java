/*
 * Push-button listener that moves only the selected left-list items into the right list of its
 * AppWindow.
 */
package t3.utils.gui.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveRightListener extends SelectionAdapter {
    final AppWindow panel;
    MoveRightListener(AppWindow panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.moveToRight(false);
    }
}
