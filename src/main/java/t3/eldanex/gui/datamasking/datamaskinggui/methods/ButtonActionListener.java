/*
 * Forwards each selection event on the widget it is attached to into a call of apply on the owning
 * PreviewEditor.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.methods;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ButtonActionListener extends SelectionAdapter {

    ButtonActionListener(PreviewEditor setDataTypeEditor) {
        this.owner = setDataTypeEditor;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        owner.apply();
    }

    final PreviewEditor owner;
}
