/*
 * Selection listener that keeps the grid's current row selection and moves its column to the first
 * grid column.
 */
package app.utils.docsview.tableview;

import com.google.common.collect.Iterables;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.tablecolumns.ColumnModel;

class SelectFirstListener extends SelectionAdapter {
    /**
     * Owner.
     */
    final TableView owner;

    /**
     * Construct listener.
     *
     * @param view Owner.
     */
    SelectFirstListener ( final TableView view ) {

        this.owner = view;
    }

    /**
     * {@inheritDoc}
     *
     * @param e
     * @see
     * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public void widgetSelected ( SelectionEvent e ) {

        // If the grid has no columns, Iterables.getFirst returns the null default, so null is
        // passed to withColumn.
        this.owner.controller.grid.setSelection(
            this.owner.controller.grid.getSelection()
                .withColumn((ColumnModel) Iterables.getFirst(
                    this.owner.controller.grid.getColumns(),
                    null)));
    }
}
