/*
 * Compares connection handles for a sortable table. Columns 1, 2 and 3 sort by name, by URI and by
 * sort key, and only while the owning tree has sorting enabled.
 */
package app.utils.connman;

import t3.utils.tables.ColumnSorter;

class ConnectionColumnSorter implements ColumnSorter {
  final ConnectionTree owner;

  ConnectionColumnSorter(ConnectionTree owner) {
    this.owner = owner;
  }

  @Override
  public boolean supportsSort(int column) {
    return owner.sortingEnabled && column >= 1 && column <= 3;
  }

  public int compareItems(int column, ConnectionHandle first, ConnectionHandle second) {
    switch (column) {
      case 1:
        return first.getName().compareTo(second.getName());

      case 2:
        return first.getUri(false).compareTo(second.getUri(false));

      case 3:
        return first.getSortKey().compareTo(second.getSortKey());
    }
    // unsupported sort column
    return 0;
  }
  
  /**
   * Both arguments are cast, so an element that is not a ConnectionHandle throws
   * ClassCastException; columns outside 1 to 3 compare as equal.
   */
  @Override
  public int compare(int column, Object first, Object second) {
    return this.compareItems(column, (ConnectionHandle) first, (ConnectionHandle) second);
  }
}
