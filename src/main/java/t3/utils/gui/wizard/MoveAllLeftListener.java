/*
 * On selection, calls moveToLeft(true) on the AppWindow it was built with; MoveLeftListener makes
 * the same call with false.
 */
package t3.utils.gui.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The " << " button moves every right item back to the left list.
 */
class MoveAllLeftListener extends SelectionAdapter {
    final AppWindow panel;

    MoveAllLeftListener(AppWindow panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.moveToLeft(true);
    }
}
