/*
 * Gives tab content a connection that can arrive after construction. Work that needs the
 * connection is queued until applyLayout supplies one; the queue is then drained once and the
 * state listeners are told. The connection id, tab title and selected flag are written into a
 * ComponentState under fixed keys, and restoreSharedState looks the id up in the
 * ConnectionRegistry to bind the tab again. Both lists are cleared on disposal by a listener that
 * initialize installs, so that cleanup only happens if initialize has run.
 */
package t3.utils.swt.tabs;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.connman.ConnectionHandle;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;
import t3.utils.swt.SwtUtils;

/**
 * Base of a tab's content bound to a connection. It keeps the connection, runs work that waits
 * for one, tells listeners when the tab's state changed and saves/restores the connection with the
 * tab's state.
 */
public abstract class BaseComposite extends ActiveView implements StatefulComponent {

	private static final String CONNECTION_ID_KEY = "connectionId";
	private static final String TAB_TITLE_KEY = "tabTitle";
	private static final String ACTIVE_TAB_KEY = "activeTab";

	private ConnectionHandle connection;
	private final List<Consumer<ConnectionHandle>> connectionWaiters = new ArrayList<>();
	private final List<Runnable> stateListeners = new ArrayList<>();
	/**
	 * Guards initialize so it can be called more than once without adding a second dispose
	 * listener.
	 */
	private boolean initialized;

	protected BaseComposite(Composite parent, int style, ConnectionHandle connection) {
		super(parent, style);
		this.connection = connection;
	}

	/**
	 * Finishes a freshly built tab: sets it up and registers it, so its state is saved.
	 */
	public void init() {
		// This class's initialize replaces ActiveView's without calling it, so registration does
		// not happen there and is done explicitly here afterwards.
		initialize();
		register();
	}

	/**
	 * The state interface's register(), declared here so that calls on a widget reach it rather
	 * than SWT's package-private method of the same name.
	 */
	@Override
	public void register() {
		super.register();
	}

	/**
	 * Sets up what fresh and restored tabs share; runs once.
	 */
	public void initialize() {
		if (initialized) {
			return;
		}
		initialized = true;
		addDisposeListener(event -> {
			connectionWaiters.clear();
			stateListeners.clear();
		});
	}

	/**
	 * Returns the tab's connection, or null while it has none.
	 */
	public ConnectionHandle getConnection() {
		return connection;
	}

	/**
	 * Returns the settings of the tab's connection, or null.
	 */
	public ConnectionInfo getConnectionSource() {
		return connection == null ? null : connection.getInfo();
	}

	/**
	 * Binds the tab to a connection and runs the work that waited for one.
	 */
	protected void applyLayout(ConnectionHandle newConnection) {
		this.connection = newConnection;
		// A null connection unbinds the tab but leaves the queued actions waiting, and no state
		// change is fired.
		if (newConnection == null) {
			return;
		}
		// The queue is copied and cleared before the loop, so each waiter runs exactly once, even
		// if an action re-enters this method while the loop is running.
		List<Consumer<ConnectionHandle>> waiting = new ArrayList<>(connectionWaiters);
		connectionWaiters.clear();
		for (Consumer<ConnectionHandle> waiter : waiting) {
			waiter.accept(newConnection);
		}
		fireStateChanged();
	}

	/**
	 * Runs the action with the tab's connection: now if it has one, otherwise once it gets one.
	 *
	 * @param state the state being restored, which the action completes
	 */
	protected void saveEditorsAfter(ComponentState state, Consumer<ConnectionHandle> action) {
		// Queued actions run once, in the order they were added, when applyLayout binds a
		// connection. If the tab is disposed first, the dispose listener drops them unrun.
		if (connection != null) {
			action.accept(connection);
		} else {
			connectionWaiters.add(action);
		}
	}

	/**
	 * Adds a listener told whenever the tab's state changed.
	 */
	public void addStateListener(Runnable listener) {
		stateListeners.add(listener);
	}

	public void removeStateListener(Runnable listener) {
		stateListeners.remove(listener);
	}

	/**
	 * Tells the state listeners that the tab's state changed.
	 */
	public void fireStateChanged() {
		// Iterating over a copy lets a listener remove itself or add others during notification. A
		// listener that throws is logged, and the remaining ones still run.
		for (Runnable listener : new ArrayList<>(stateListeners)) {
			try {
				listener.run();
			}
			catch (RuntimeException e) {
				Logger.error(e, "State listener failed");
			}
		}
	}

	/**
	 * Tells whether the tab showing this content is the selected one of its folder.
	 */
	public boolean isActiveTab() {
		if (isDisposed()) {
			return false;
		}
		CTabItem item = SwtUtils.findTabItem(this);
		// Each folder keeps its own selection, so with split folders more than one tab can report
		// true at once.
		return item != null && item.getParent().getSelection() == item;
	}

	/**
	 * Refreshes the window actions that depend on whether the tab can be saved.
	 */
	protected void refreshSaveState() {
		AppWindow window = AppWindow.instance();
		if (window != null) {
			window.refreshWindow();
		}
	}

	/**
	 * Saves the connection the tab is bound to.
	 */
	protected void saveSharedState(ComponentState state) {
		// The id is stored as text, which restoreSharedState parses back with UUID.fromString.
		// Without an id nothing is written, and a later restore leaves the tab unbound.
		if (connection != null && connection.getId() != null) {
			state.put(CONNECTION_ID_KEY, connection.getId().toString());
		}
	}

	/**
	 * Binds the tab again to the connection saved with {@link #saveSharedState}, if it still
	 * exists.
	 */
	protected void restoreSharedState(ComponentState state) {
		Object id = state.get(CONNECTION_ID_KEY);
		// A missing key, or any value that is not a String, is ignored without a warning.
		if (!(id instanceof String)) {
			return;
		}
		try {
			ConnectionHandle handle = ConnectionRegistry.getInstance().getHandle(UUID.fromString((String) id));
			// An id the registry no longer resolves leaves the current connection and the queued
			// waiters unchanged.
			if (handle != null) {
				applyLayout(handle);
			}
		}
		catch (IllegalArgumentException e) {
			Logger.warn("Saved connection id is not valid: {}", id);
		}
	}

	/**
	 * Saves the title of the tab showing this content.
	 */
	protected void saveTabState(ComponentState state) {
		CTabItem item = SwtUtils.findTabItem(this);
		if (item != null) {
			state.put(TAB_TITLE_KEY, item.getText());
		}
	}

	/**
	 * Saves whether the tab was the selected one.
	 */
	protected void saveUiState(ComponentState state) {
		// Stored as the boolean from isActiveTab, so a disposed tab saves false.
		state.put(ACTIVE_TAB_KEY, isActiveTab());
	}
}
