/*
 * Provides in-place editing of a key row's index type in a column viewer. The constructor fixes
 * the list of type descriptions the given server version allows. Each edit opens a read-only combo
 * over that list, getValue maps the row's current value to its position, and setValue passes the
 * chosen description to the callback and redraws the row.
 */
package t3.eldanex.gui.index.editing;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import dbdoc.utils.document.DocumentEventListener;
import t3.eldanex.gui.index.validation.IndexType;
import t3.utils.connman.version.ServerVersion;

/**
 * Edits the index type of a key field with a drop-down of the types the server offers; the
 * chosen description goes to the callback.
 */
public class ComboEditingSupport extends EditingSupport {

	private final String[] items;
	private final BiConsumer<DocumentEventListener, String> onSelected;

	public ComboEditingSupport(ColumnViewer viewer, BiConsumer<DocumentEventListener, String> onSelected,
			ServerVersion version) {
		super(viewer);
		List<String> names = new ArrayList<>();
		// Filtering once here keeps the combo entries and getValue's position lookup on the same
		// list, which stays fixed after construction.
		for (IndexType t : IndexType.values()) {
			if (t.isAvailableInCurrentVersion(version)) {
				names.add(t.getDescription());
			}
		}
		this.items = names.toArray(new String[0]);
		this.onSelected = onSelected;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		// A new editor is created for each edit with the viewer's control as parent, and READ_ONLY
		// limits the choice to the listed types.
		return new ComboBoxCellEditor((Composite) getViewer().getControl(), items, SWT.READ_ONLY);
	}

	@Override
	protected boolean canEdit(Object element) {
		return element instanceof DocumentEventListener;
	}

	@Override
	protected Object getValue(Object element) {
		// A value IndexType does not recognise, or a type not offered for this server version,
		// falls back to position 0, the first listed type.
		IndexType t = IndexType.fromValue(((DocumentEventListener) element).getValue(), null);
		for (int i = 0; t != null && i < items.length; i++) {
			if (items[i].equals(t.getDescription())) {
				return i;
			}
		}
		return 0;
	}

	@Override
	protected void setValue(Object element, Object value) {
		// The combo editor yields the selected position; the range check ignores -1, which means
		// no entry was chosen.
		int i = (Integer) value;
		if (i >= 0 && i < items.length) {
			onSelected.accept((DocumentEventListener) element, items[i]);
			// The row is redrawn after the callback so that the type column shows whatever the
			// callback stored.
			getViewer().update(element, null);
		}
	}
}
