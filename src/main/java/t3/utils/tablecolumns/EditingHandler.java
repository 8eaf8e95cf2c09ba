/*
 * Interface that a column calls once per row element: canEdit decides whether editing may start,
 * createEditor builds the editor on the table, getValue fills it, and setValue stores the result.
 */
package t3.utils.tablecolumns;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Table;

/**
 * Edits the cells of one column: decides what can be edited, creates the editor and reads and
 * writes the edited value.
 */
public interface EditingHandler {

    /** The editor for the element's cell, created on the table; null to not edit it. */
    CellEditor createEditor(Object element, Table table);

    boolean canEdit(Object element);

    /** The value the editor starts with. */
    Object getValue(Object element);

    /** Stores the edited value. */
    void setValue(Object element, Object value);
}
