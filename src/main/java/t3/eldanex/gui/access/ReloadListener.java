/*
 * Selection listener that reloads the role picker, always passing true to its reload method.
 */
package t3.eldanex.gui.access;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadListener extends SelectionAdapter {
    final RolePicker picker;

    ReloadListener(RolePicker picker) {
        this.picker = picker;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        picker.reload(true);
    }
}
