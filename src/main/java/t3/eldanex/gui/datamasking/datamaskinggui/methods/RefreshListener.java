/*
 * Forwards each selection event on its widget into a call of refresh on the owning PreviewEditor.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.methods;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {

    RefreshListener(PreviewEditor setDataTypeEditor) {
        this.owner = setDataTypeEditor;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        owner.refresh();
    }

    final PreviewEditor owner;
}
