/*
 * On selection, calls moveToLeft(false) on the AppWindow it was built with, the same call
 * MoveAllLeftListener makes with true.
 */
package t3.utils.gui.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The " < " button moves only the selected right items back to the left list.
 */
class MoveLeftListener extends SelectionAdapter {
    final AppWindow panel;

    MoveLeftListener(AppWindow panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.moveToLeft(false);
    }
}
