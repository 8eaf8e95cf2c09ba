/*
 * Selection listener that ignores every selection event, since its widgetSelected body is empty.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NoOpSelectionListener extends SelectionAdapter {
    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {

    }
}
