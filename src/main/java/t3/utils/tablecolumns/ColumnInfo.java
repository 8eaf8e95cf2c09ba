/*
 * Bundles the SWT column, its JFace viewer column, the model, label provider and listeners for one
 * table column.
 */
package t3.utils.tablecolumns;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.TableColumn;

class ColumnInfo {
    public final TableColumn column;
    public final TableViewerColumn viewerColumn;
    public ColumnModel model;
    public CellLabelProvider labelProvider;
    public int index;
    /**
     * index starts equal to originalIndex and may change later, while originalIndex is final and
     * keeps the creation position.
     */
    public final int originalIndex;
    public SelectionAdapter selectionListener;
    public ControlAdapter resizeListener;
    final ColumnController owner;

    public ColumnInfo(ColumnController owner, ColumnModel model, TableViewerColumn viewerColumn, int originalIndex) {
        this.owner = owner;

        this.model = model;
        this.viewerColumn = viewerColumn;
        // Taken from the viewer column, so both fields refer to one widget.
        this.column = viewerColumn.getColumn();
        this.index = originalIndex;
        this.originalIndex = originalIndex;
    }
}
