/*
 * Contract the Connection Manager window reads its content through; ConnectionModel implements it
 * over a registry.
 */
package app.utils.connman;

import java.util.List;

import org.eclipse.swt.graphics.Point;

/**
 * What a Connection Manager window shows: the saved connections, and the window's default size.
 */
public interface ConnectionPresenter {

	List<ConnectionInfo> getConnections();

	/** The size the window opens with when it has no size kept from an earlier time. */
	Point getViewSettings();
}
