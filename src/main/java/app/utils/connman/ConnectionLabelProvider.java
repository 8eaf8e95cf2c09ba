/*
 * Supplies the text and colour for connection handles in a result table. Handles the owner's
 * highlighter marks are drawn in dark gray, and the text is the server's display name.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import app.utils.FeatureFlags2;

/**
 * For rendering the ConnectionHandles in table.
 */
class ConnectionLabelProvider extends ColumnLabelProvider { 
  final ResultTable owner;

  ConnectionLabelProvider(ResultTable owner) {
    this.owner = owner;
  }

  @Override
  public Color getForeground(Object element) {
    if (element instanceof ConnectionHandle) {
      var handle = (ConnectionHandle) element;
      if (owner.highlighter.isHighlighted(handle)) {
        return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
      }
    }

    return super.getForeground(element);
  }
  
  @Override
  public String getText(Object element) {
    if (element != null && element instanceof ConnectionHandle) {
      var server = ((ConnectionHandle) element).getServerInfo();
      var text = server != null ? server.getDisplayName() : "";
      // Missing server info and an empty display name both fall back to FeatureFlags2.getName(),
      // while elements that are not handles get empty text.
      return text.isEmpty() ? FeatureFlags2.getName() : text;
    }

    return "";
  }
}
