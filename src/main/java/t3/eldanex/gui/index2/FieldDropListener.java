/*
 * Accepts drops onto the fields table whose data is the prefix followed by a source row number,
 * and moves that row to the target row through the panel.
 */
package t3.eldanex.gui.index2;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

/**
 * Drop side of reordering the fields table: a row dragged onto another takes its place.
 */
class FieldDropListener extends ViewerDropAdapter {

	private static final String PREFIX = "$3T_shuffle$";

	final IndexFieldsPanel panel;
	final IndexDialogModel model;

	FieldDropListener(IndexFieldsPanel panel, Viewer viewer, IndexDialogModel model) {
		super(viewer);
		this.panel = panel;
		this.model = model;
	}

	@Override
	public boolean performDrop(Object data) {
		// Any other data, or a drop that lands on no row, is refused.
		if (!(data instanceof String) || !((String) data).startsWith(PREFIX) || getCurrentTarget() == null) {
			return false;
		}
		try {
			int from = Integer.parseInt(((String) data).substring(PREFIX.length()));
			int to = -1;
			// The target row is found by element identity; if no row holds the target, to stays -1
			// and is passed on as is.
			for (int i = 0; i < panel.fieldsTable.getItemCount(); i++) {
				if (panel.fieldsTable.getItem(i).getData() == getCurrentTarget()) {
					to = i;
				}
			}
			panel.moveRow(from, to);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		return target != null;
	}
}
