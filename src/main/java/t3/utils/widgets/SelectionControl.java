/*
 * Wraps an SWT Table and reports each of its Selection events to the listener given at
 * construction, as an array of row indexes. follow registers on another control's table a
 * SelectionSyncAdapter built from both controls; the table and listener fields are package-private
 * so that code in this package can reach them.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * A table whose selection changes are reported to a listener as the selected row indexes.
 * {@link #follow(SelectionControl)} makes a control report the selection of another one, so a
 * view can follow a table it is linked to.
 */
public class SelectionControl {

	/** Told the selected row indexes. */
	public interface SelectionListener {
		void selectionChanged(int[] selection);
	}

	final Table table;
	final SelectionListener selectionListener;

	public SelectionControl(Composite parent, int style, SelectionListener selectionListener) {
		this.table = new Table(parent, style);
		this.selectionListener = selectionListener;
		// The indexes are read when the event arrives, so the array reflects the table after the
		// change.
		table.addListener(SWT.Selection, e -> selectionListener.selectionChanged(getSelection()));
	}

	public Table getTable() {
		return table;
	}

	/** The selected row indexes. */
	public int[] getSelection() {
		// An empty array when no row is selected.
		return table.getSelectionIndices();
	}

	/** From now on a selection in the other control is also reported to this control's listener. */
	public void follow(SelectionControl other) {
		// Each call adds another adapter, so following the same control twice registers two of
		// them.
		other.table.addSelectionListener(new SelectionSyncAdapter(this, other));
	}
}
