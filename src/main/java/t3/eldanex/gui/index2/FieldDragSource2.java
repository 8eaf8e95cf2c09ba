/*
 * Turns a drag started in the text index page's field table into a plain text payload that carries
 * the selected row position.
 */
package t3.eldanex.gui.index2;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

class FieldDragSource2 extends DragSourceAdapter {
    final TextIndexPage panel;

    FieldDragSource2(TextIndexPage panel) {
        this.panel = panel;
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        // The drag data is the selected row index behind a marker prefix
        String selectionIndex = String.valueOf(this.panel.fieldTable.getSelectionIndex());
        // Only text transfers get a payload; for any other requested data type event.data stays
        // unset. With no row selected SWT reports -1, so the suffix becomes -1.
        if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
            event.data = "$3T_shuffle$" + selectionIndex;
        }
    }
}
