/*
 * Callback interface with one method, which receives the SWT TableColumn whose header was clicked.
 */
package t3.utils.tablecolumns;

import org.eclipse.swt.widgets.TableColumn;

/**
 * Told when the header of a table column is clicked.
 */
public interface HeaderClickHandler {

    void onHeaderClicked(TableColumn column);
}
