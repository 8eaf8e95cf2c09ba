package t3.utils.gui.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The " << " button moves every right item back to the left list.
 */
class RunTaskListener extends SelectionAdapter {
    final AppWindow panel;

    RunTaskListener(AppWindow panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.moveToLeft(true);
    }
}
