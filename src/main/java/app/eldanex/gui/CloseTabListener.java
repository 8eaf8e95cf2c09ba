/*
 * When selected, closes the tab item that hosts the ErrorTab it was built with. If that tab has no
 * item, the click does nothing.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.swt.tabs.DocWriter;

class CloseTabListener extends SelectionAdapter {

    final ErrorTab panel;

    CloseTabListener(ErrorTab od) {

        this.panel = od;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        DocWriter ti = panel.getTabItem();
        if (ti != null) {
            ti.close(true);
        }
    }
}
