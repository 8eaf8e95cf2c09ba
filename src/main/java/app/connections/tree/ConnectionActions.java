/*
 * Thin actions over the main window, the Connection Manager and the SQL connection store. connect
 * only asks the window to open the connection. openConnectionDialog may create a connection and
 * then show the manager. manageConnection chains a chooser into editConnection, which saves to the
 * store only when the editor ends with OK.
 */
package app.connections.tree;

import org.eclipse.jface.window.Window;

import app.eldanex.gui.AppWindow;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionManager;
import t3.sqlnosql.connection.SqlConnectionChooser;
import t3.sqlnosql.connections.SqlConnection;
import t3.sqlnosql.connections.SqlConnectionStore;

/**
 * What the My resources tree does with connections: connect, and open the editors and managers
 * of MongoDB and SQL connections.
 */
public class ConnectionActions {

	private final AppWindow window;

	ConnectionActions(AppWindow window) {
		this.window = window;
	}

	/** Opens the connection in the main window, connecting first when it is not open yet. */
	public void connect(ConnectionInfo info, boolean focus, ConnectionAction action) {
		window.openConnection(info);
	}

	/**
	 * @param manage opens the Connection Manager
	 * @param create opens the editor for a new connection in the template's folder
	 */
	public void openConnectionDialog(boolean manage, boolean create, ConnectionInfo template, boolean select) {
		if (create) {
			// Creation runs before the manager opens; with no template, the parent folder id
			// passed is null.
			ConnectionManager.getInstance().createConnection(template == null ? null : template.getParentId());
		}
		if (manage) {
			window.openConnectionManager();
		}
	}

	/** Edits the SQL connection (a new one when it is not saved yet) and saves it. */
	public void editConnection(SqlConnection connection) {
		if (new SqlConnectionEditor(AppWindow.getShell(), connection).open() == Window.OK) {
			// The store is changed only when the editor returns OK.
			SqlConnectionStore.getInstance().add(connection);
		}
	}

	/** Lists the saved SQL connections; the one picked opens in the editor. */
	public void manageConnection(SqlConnection connection) {
		SqlConnectionChooser chooser = new SqlConnectionChooser(AppWindow.getShell(), "SQL connections",
				SqlConnectionStore.getInstance().getConnections());
		// Cancelling the chooser, or closing it with nothing picked, opens no editor.
		if (chooser.open() == Window.OK && chooser.getSelected() != null) {
			editConnection(chooser.getSelected());
		}
	}
}
