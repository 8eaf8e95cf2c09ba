/*
 * Defines creating, accepting, removing and disposing tree items against a table view state.
 */
package app.utils.docsview.tableview;

public interface TreeDropHandler {

    TreeItem2 createItem(TableViewState state);

    boolean accepts(TreeItem2 item, TableViewState state);

    void remove(TreeItem2 item);

    void dispose(TreeItem2 item);

}
