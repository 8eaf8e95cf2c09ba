/*
 * Edit callback for a table column header. For a column the view state marks editable, it opens
 * the controller's column editor. For any other column, it works out the next sort order and
 * passes the resulting view state to the controller's listener.
 */
package app.utils.docsview.tableview;

import java.util.Objects;

import app.utils.docsview.DocsTableViewState;
import t3.utils.tablecolumns.ColumnModel;
import t3.utils.tablecolumns.EditCallbacks;

class ColumnSortAction implements EditCallbacks {
    /**
     * State.
     */
    final DocsTableViewState state;

    /**
     * Column affected.
     */
    final DocsTableColumn column;

    /**
     * Model associated with column..
     */
    final ColumnModel field;

    /**
     * Owner.
     */
    final TableViewController owner;

    /**
     * Construct sort listener for a column.
     *
     * @param ct Table view controller.
     * @param tvs State.
     * @param co Column affected.
     * @param model Field affected.
     */
    ColumnSortAction ( final TableViewController ct,
                       final DocsTableViewState tvs,
                       final DocsTableColumn co,
                       final ColumnModel model ) {

        this.owner = ct;
        this.state = tvs;
        this.column = co;
        this.field = model;
    }

    /**
     * {@inheritDoc}
     *
     * @see
     * t3.utils.tablecolumns.EditCallbacks#onEditStart()
     */
    @Override
    public void onEditStart () {

        // An editable column never changes the sort here; the click is taken as an edit request.
        if ( this.state.isEditableColumn(this.column) ) {
            this.owner.editColumn(this.field, this.column);
        } else {
            SortOrder order = SortOrder.Ascending;
            // Only a repeat click on the column that is already sorted moves the cycle on. A
            // different column, or no sorted column at all (compared as null), starts at
            // Ascending.
            if ( Objects.equals(
                this.field.getName(),

                this.owner.model.getSortedColumn().map(DocsTableColumn::getName)
                        .orElse(null)) ) {
                // The cycle is Ascending, then Descending, then Natural, then Ascending again, so
                // a third click on the same column returns it to natural order.
                switch ( this.owner.model.getViewState().getSortOrder() ) {
                case Ascending:
                    order = SortOrder.Descending;
                    break;
                case Descending:
                    order = SortOrder.Natural;
                    break;
                case Natural:
                default:
                    order = SortOrder.Ascending;
                    break;
                }
            }

            // sortBy's result, the new view state, is handed to the listener so the view can react
            // to the change.
            this.owner.viewStateListener.onViewStateChanged(this.owner.model.sortBy(
                    this.field.getName(),
                    order));
        }
    }
}
