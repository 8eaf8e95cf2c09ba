/*
 * Runs the action held by its ActionHolder each time the widget is selected; the action is read at
 * click time.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunActionListener2 extends SelectionAdapter {

    final ActionHolder owner;

    RunActionListener2(ActionHolder tlu) {

        this.owner = tlu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        owner.action.run();
    }
}
