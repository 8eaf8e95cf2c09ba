/*
 * Bundles what tree nodes need from the main window: a function service and a security service
 * created once per instance and returned as the same objects on every call, the shared preferences
 * singleton, the tree's root nodes, and a background connect delegated to the window's connector.
 */
package app.eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The services the connection tree uses for the servers behind its nodes (see
 * {@link AppWindow#getConnectionServices()}).
 */
public class ConnectionServices {

	private final AppWindow window;

	private final FunctionService functionService = new FunctionService();

	private final t3.eldanex.gui.access.SecurityService securityService = new t3.eldanex.gui.access.SecurityService();

	ConnectionServices(AppWindow window) {
		this.window = window;
	}

	/** Changes the stored functions of databases. */
	public FunctionService getFunctionService() {
		return functionService;
	}

	/** Changes the users and roles of databases. */
	public t3.eldanex.gui.access.SecurityService getSecurityService() {
		return securityService;
	}

	/** The program's preferences (dialogs opened from the tree take them as their profile). */
	public t3.utils.store.AppPreferences getPreferences() {
		return t3.utils.store.AppPreferences.getInstance();
	}

	/**
	 * The top-level nodes of the connection tree, live (a node added shows at the next refresh of
	 * the tree); an empty list while the window has no tree.
	 */
	public List<Object> getOpenConnections() {
		t3.utils.tree.BaseTreeMenu tree = window.connectionTree;
		// A missing tree gives a new empty list, so callers may iterate without a null check; with
		// a tree its roots list is returned as the tree gives it.
		return tree == null ? new ArrayList<>() : tree.getRoots();
	}

	/** Connects to a saved connection in the background; the window shows it once it is open. */
	public void connect(UUID connectionId) {
		window.getConnector().connect(connectionId, true, true);
	}
}
