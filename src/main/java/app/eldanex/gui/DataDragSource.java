/*
 * Drag source for the connection selection that fills the transfer data as soon as a drag begins,
 * right after the base class handles dragStart.
 */
package app.eldanex.gui;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceEvent;

class DataDragSource extends app.utils.DragDataSource {

    final ConnectionSelection owner;


    DataDragSource(final ConnectionSelection owner, String dragIdentifier, Supplier transferDataSupplier) {
        super(dragIdentifier, transferDataSupplier);
        this.owner = owner;
    }

    @Override
    public void dragStart(final DragSourceEvent event) {
        super.dragStart(event);
        // Data is set here at the start of the drag, not only when the drop target asks for it.
        dragSetData(event);
    }
}
