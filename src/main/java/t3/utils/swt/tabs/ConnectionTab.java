/*
 * Gives tab views a source and a target connection on top of the fields of BaseComposite, and
 * opens saved connections by id. An already open connection is reused; otherwise it is opened on a
 * background thread, and the result reaches the caller's callback through the UI queue only while
 * the tab is alive. Saved state holds both ids as strings and the title of the tab item that shows
 * the view. Restoring reads the source id back, opens that connection, attaches it and then calls
 * the caller. The helpers for a tab on one connection all treat the source as that tab's
 * connection.
 */
package t3.utils.swt.tabs;

import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import app.utils.ClosableTab;
import app.utils.NamedThread;
import app.utils.PromptResult;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.widgets.BaseComposite;

/**
 * Base of a tab that works from a source connection to a target connection (e.g. a collection
 * import). Saved connections are opened on demand ({@link #ensureConnections}), and the ids of
 * both connections and the tab title are saved with the tab's state.
 */
public abstract class ConnectionTab extends BaseComposite {

	/** Key of the source connection id in the saved state. */
	public static final String SOURCE_CONNECTION_KEY = "source.connectionId";

	/** Key of the target connection id in the saved state. */
	public static final String TARGET_CONNECTION_KEY = "target.connectionId";

	/**
	 * Only saveTabState writes this key and only restoreTabState reads it.
	 */
	private static final String TAB_TITLE_KEY = "tabTitle";

	protected ConnectionTab(Composite parent, int style, Connection2 sourceConnection, Connection2 targetConnection) {
		super(parent, style, sourceConnection, targetConnection);
	}

	/** A tab on one connection, its source; null while a restored tab waits for it. */
	protected ConnectionTab(Composite parent, int style, Connection2 connection) {
		// The target stays null, so getTargetConnectionId returns null and saveConnectionState
		// writes no target key.
		this(parent, style, connection, null);
	}

	/** Makes the connection the tab's source. */
	protected void attachSourceConnection(Connection2 connection) {
		applySourceConnection(connection);
	}

	/** Makes the connection the tab's target. */
	protected void attachTargetConnection(Connection2 connection) {
		applyTargetConnection(connection);
	}

	/** The id of the source connection, or null. */
	public UUID getSourceConnectionId() {
		return getSourceConnection() == null ? null : getSourceConnection().getId();
	}

	/** The id of the target connection, or null. */
	public UUID getTargetConnectionId() {
		return getTargetConnection() == null ? null : getTargetConnection().getId();
	}

	/**
	 * Gets the open connection of the saved connection with this id, connecting first when it is
	 * not open, and gives it to the callback on the UI thread. Nothing happens when the id is
	 * null; a connection that is no longer saved or fails to open is reported to the user.
	 */
	protected void ensureSourceConnection(UUID id, Consumer<Connection2> callback) {
		// Both sides use one lookup, and it attaches nothing itself, so the callback must call
		// attachSourceConnection or attachTargetConnection.
		ensureConnection(id, callback);
	}

	/** Same as {@link #ensureSourceConnection}, for the target. */
	protected void ensureTargetConnection(UUID id, Consumer<Connection2> callback) {
		ensureConnection(id, callback);
	}

	/** {@link #ensureSourceConnection} and then {@link #ensureTargetConnection}. */
	protected void ensureConnections(UUID sourceId, Consumer<Connection2> onSource, UUID targetId, Consumer<Connection2> onTarget) {
		// The two lookups run independently. If the source must be opened on a background thread
		// while the target is already open, onTarget runs before onSource, so callers cannot rely
		// on the order.
		ensureSourceConnection(sourceId, onSource);
		ensureTargetConnection(targetId, onTarget);
	}

	private void ensureConnection(UUID id, Consumer<Connection2> callback) {
		// A null id, such as a state saved with no target, is skipped and the callback never runs.
		if (id == null) {
			return;
		}
		// An open connection is reused, but the callback still goes through the UI queue, so it
		// never runs inside this call.
		Connection2 open = ConnectionRegistry.getInstance().getConnection(id);
		if (open != null) {
			SwtUtils.runAsyncIfAlive(this, () -> callback.accept(open));
			return;
		}
		// When the connection is not open, the saved settings are looked up to connect with. An
		// entry that is no longer saved only logs a warning, and the callback never runs.
		ConnectionInfo info = ConnectionRegistry.getInstance().findConnection(id);
		if (info == null) {
			Logger.warn("Connection {} is no longer saved", id);
			return;
		}
		// Connecting blocks on the future's get, so it runs on its own named thread instead of the
		// UI thread.
		new NamedThread(() -> {
			try {
				Connection2 connection = ConnectionRegistry.getInstance().connect(info, ConnectionAction.CONNECT, null).get();
				// When get yields null, the callback is skipped and nothing is shown to the user.
				if (connection != null) {
					SwtUtils.runAsyncIfAlive(this, () -> callback.accept(connection));
				}
			} catch (Exception e) {
				// Any exception from connect or get is logged, and then shown in an error box on
				// the UI thread if the tab still exists.
				Logger.warn(e, "Could not connect to {}", info.getName());
				SwtUtils.runAsyncIfAlive(this, () -> MessageBoxes.showError(getShell(), "Connection failed",
						"Could not connect to " + info.getName() + ": " + e.getMessage()));
			}
		}, "Connect " + info.getName()).start();
	}

	/** Saves the ids of the source and target connections. */
	protected void saveConnectionState(ComponentState state) {
		// Ids are written as UUID strings, which restoreConnection parses back with
		// UUID.fromString. A side without a connection writes no key at all.
		if (getSourceConnectionId() != null) {
			state.put(SOURCE_CONNECTION_KEY, getSourceConnectionId().toString());
		}
		if (getTargetConnectionId() != null) {
			state.put(TARGET_CONNECTION_KEY, getTargetConnectionId().toString());
		}
	}

	/** Saves the title of the tab showing this content. */
	protected void saveTabState(ComponentState state) {
		// The title belongs to the CTabItem, not to this composite, so the item is searched for.
		// Content that is not in a tab saves no title.
		CTabItem item = SwtUtils.findTabItem(this);
		if (item != null) {
			state.put(TAB_TITLE_KEY, item.getText());
		}
	}

	/** Gives the tab the title saved with {@link #saveTabState}, while its state is being restored. */
	protected void restoreTabState() {
		// The state comes from StatefulComponent.current(). When it is null, or holds no string
		// title, nothing changes.
		ComponentState state = StatefulComponent.current();
		Object title = state == null ? null : state.get(TAB_TITLE_KEY);
		if (title instanceof String) {
			// The item is looked up again when the task runs, and the title is skipped if the item
			// is absent or disposed by then.
			SwtUtils.runAsyncIfAlive(this, () -> {
				CTabItem item = SwtUtils.findTabItem(this);
				if (item != null && !item.isDisposed()) {
					item.setText((String) title);
				}
			});
		}
	}

	/** Asks whether unsaved changes may be discarded; true when there are none or the user agrees. */
	protected boolean promptSaveChanges() {
		return confirmDiscard();
	}

	@Override
	public boolean hasUnsavedChanges() {
		// Only ClosableTab views can be dirty here; a view without task info counts as clean.
		return this instanceof ClosableTab && ((ClosableTab) this).getTaskInfo() != null
				&& ((ClosableTab) this).getTaskInfo().isDirty();
	}

	/** Before the tab closes, a closable tab is asked about its unsaved work. */
	@Override
	public void confirmClose(PromptResult result) {
		// Other views leave the result as it is.
		if (this instanceof ClosableTab) {
			((ClosableTab) this).handleTaskEvent(result);
		}
	}

	/** Names a widget, so that it can be found by name (e.g. by UI tests). */
	protected void setWidgetName(Widget widget, String name) {
		// The name is stored as widget data under the key "name"; setting it again replaces the
		// earlier name.
		widget.setData("name", name);
	}

	/** Brings the window's actions (tool bars, menus) up to date with the tab. */
	protected void updateState() {
		refreshControls();
	}

	/** The connection of a tab on one connection (its source), or null. */
	public Connection2 getActiveConnection() {
		return getSourceConnection();
	}

	/** Whether the tab's connection is set to read-only: the tab then changes nothing. */
	public boolean isViewOnly() {
		Connection2 connection = getSourceConnection();
		// Any null step (no connection or no settings) gives false, so a tab without a connection
		// counts as editable.
		return connection != null && connection.getSettings() != null && connection.getSettings().isReadOnly();
	}

	/** Whether the tab has something to read again: it is alive and has its connection. */
	protected boolean canRefresh() {
		return !isDisposed() && getSourceConnection() != null;
	}

	/** Saves the connection and the title of a tab on one connection. */
	protected void saveCommon(ComponentState state) {
		// The ids and the title use different keys, so the order of these calls does not change
		// the saved state.
		saveConnectionState(state);
		saveTabState(state);
	}

	/** Gives a restored tab its saved title. */
	protected void initState() {
		restoreTabState();
	}

	/**
	 * Opens the saved connection of a restored tab on one connection, makes it the tab's and gives
	 * it to the callback on the UI thread.
	 */
	protected void restoreConnection(ComponentState state, Consumer<Connection2> callback) {
		// The id was stored as a string by saveConnectionState, and a malformed string makes
		// UUID.fromString throw here. With no saved id, nothing is attached and the callback never
		// runs.
		Object id = state.get(SOURCE_CONNECTION_KEY);
		ensureSourceConnection(id == null ? null : UUID.fromString(id.toString()), connection -> {
			// The connection is attached before the caller's callback, so the callback and
			// connectionFrom already see it as the tab's source.
			attachSourceConnection(connection);
			callback.accept(connection);
		});
	}

	/** The connection a restored tab got by {@link #restoreConnection}. */
	protected Connection2 connectionFrom(ComponentState state) {
		// The result is whatever source is attached now, so it stays null until the callback of
		// restoreConnection has run.
		return getSourceConnection();
	}

	/** Runs the task on the UI thread while the tab is alive. */
	protected void runOnUi(Runnable task) {
		SwtUtils.runAsyncIfAlive(this, task);
	}

	/** Same as {@link #updateState()}. */
	protected void updateToolbarState() {
		updateState();
	}
}
