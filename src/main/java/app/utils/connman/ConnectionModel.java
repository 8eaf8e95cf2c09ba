/*
 * Supplies the Connection Manager window's data from a ConnectionRegistry chosen at construction;
 * the no-argument form takes the program's registry. The connection list is a fresh copy from the
 * registry on every call.
 */
package app.utils.connman;

import java.util.List;

import org.eclipse.swt.graphics.Point;

/**
 * The saved connections as the Connection Manager window sees them, read from a
 * {@link ConnectionRegistry}.
 */
public class ConnectionModel implements ConnectionPresenter {

	private final ConnectionRegistry registry;

	public ConnectionModel(ConnectionRegistry registry) {
		this.registry = registry;
	}

	/** The model of the program's registry. */
	public ConnectionModel() {
		this(ConnectionRegistry.getInstance());
	}

	public ConnectionRegistry getRegistry() {
		return registry;
	}

	@Override
	public List<ConnectionInfo> getConnections() {
		return registry.getConnections();
	}

	@Override
	public Point getViewSettings() {
		return new Point(900, 520);
	}
}
