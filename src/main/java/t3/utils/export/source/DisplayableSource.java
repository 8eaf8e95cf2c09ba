/*
 * Declares the single operation for building a displayable data source from a connection and a
 * column layout.
 */
package t3.utils.export.source;

import t3.eldanex.gui.layout.ColumnLayout;
import app.utils.connman.Connection2;
import t3.utils.transfer.data.source.DataSource;

public interface DisplayableSource {

  DataSource createResult(Connection2 connection2, ColumnLayout columns);

}
