/*
 * Supplies the drag data when a row of the owner panel's fields table is dragged: the selected
 * row's index, as text behind a fixed marker prefix.
 */
package t3.eldanex.gui.index2;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

class FieldDragSource extends DragSourceAdapter {

	final IndexFieldsPanel owner;

	FieldDragSource(IndexFieldsPanel owner) {
		this.owner = owner;
	}

	public void dragSetData(DragSourceEvent event) {
		String itemNo = String.valueOf(owner.fieldsTable.getSelectionIndex());
		// If the drop target asks for any type other than text, event.data is left unset.
		if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
			// The dragged row index travels as prefixed text
			event.data = "$3T_shuffle$" + itemNo;
		}
	}
}
