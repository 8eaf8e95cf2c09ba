/*
 * On selection, calls moveToRight(true) on the AppWindow it was built with, the same flag
 * MoveAllLeftListener passes to moveToLeft.
 */
package t3.utils.gui.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The " >> " button moves every left item to the right list.
 */
class MoveAllRightListener extends SelectionAdapter {
    final AppWindow panel;

    MoveAllRightListener(AppWindow panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.moveToRight(true);
    }
}
