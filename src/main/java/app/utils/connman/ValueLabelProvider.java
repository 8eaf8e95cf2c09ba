/*
 * Labels ValueItem rows with their value, or "(enter a value)" when the value is empty; any other
 * element gets empty text.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class ValueLabelProvider extends ColumnLabelProvider {

    final ConnectionHandle node;

    ValueLabelProvider(ConnectionHandle node) {
      this.node = node;
    }

    @Override
    public String getText(Object element) {
      if (!(element instanceof ValueItem)) {
        return "";
      }
      ValueItem item = (ValueItem) element;
      return item.value.isEmpty() ? "(enter a value)" : item.value;
    }
  }
