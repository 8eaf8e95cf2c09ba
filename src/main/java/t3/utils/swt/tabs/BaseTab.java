/*
 * Keeps a task tab's connection in two forms: the handle when it is known, and its id, which alone
 * can be set while a saved tab is being restored. resolveConnection turns an id into an open
 * connection. It reuses one that is already open, or else connects on a background thread and
 * returns to the UI thread before the caller's action runs, showing any error in a message box.
 * The put methods write the tab title and connection id into a ComponentState, and initState reads
 * the title back from the state currently being restored.
 */
package t3.utils.swt.tabs;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionHandle;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;
import t3.utils.swt.SwtUtils;

/**
 * Base of a task tab bound to a MongoDB connection (e.g. the target of an import). It keeps the
 * connection (or only its id until it is resolved), connects to it on request, saves the tab title
 * and the connection with the tab's state and restores the title.
 */
public abstract class BaseTab extends ActiveView {

    private static final String TAB_TITLE_KEY = "tabTitle";
    private static final String CONNECTION_ID_KEY = "connectionId";

    /** The key under which {@link #setTestId} stores a widget's id for UI tests. */
    public static final String TEST_ID_KEY = "org.eclipse.swtbot.widget.key";

    private ConnectionHandle connection;

    /**
     * Can be set without a handle through bindConnectionId, and it is what putConnectionState
     * saves.
     */
    private UUID connectionId;

    protected BaseTab(Composite parent, int style, ConnectionHandle connection) {
        super(parent, style);
        // Binding in the constructor fills connectionId from the handle, so a tab built with a
        // connection saves it even if bindConnectionId is never called.
        bindConnection(connection);
    }

    /** The connection the tab is bound to, or null. */
    public ConnectionHandle getConnection() {
        return connection;
    }

    /** The id of the connection the tab is bound to, or null. */
    protected UUID getConnectionId() {
        return connectionId;
    }

    /**
     * Binds the tab to a connection; null unbinds it.
     */
    protected void bindConnection(ConnectionHandle connection) {
        this.connection = connection;
        // Rebinding always overwrites the id as well: an id set earlier by bindConnectionId is
        // replaced, or cleared when the connection is null.
        this.connectionId = connection == null ? null : connection.getId();
    }

    /**
     * Remembers the id of the connection the tab belongs to before the connection itself is
     * resolved.
     */
    protected void bindConnectionId(UUID id) {
        // Leaves the handle untouched, so getConnection and getConnectionId can disagree until
        // bindConnection is called.
        this.connectionId = id;
    }

    /**
     * Finds the saved connection with the given id and connects to it if it is not open; the
     * action then runs on the UI thread with the open connection. An unknown id or a failed
     * connect is reported in an error box naming the connection's role ("target", ...).
     */
    protected void resolveConnection(UUID id, Consumer<ConnectionHandle> action, String role) {
        // A null id does nothing at all: neither the action nor an error box runs.
        if (id == null) {
            return;
        }
        Connection2 open = ConnectionRegistry.getInstance().getConnection(id);
        // An already open connection runs the action at once on the calling thread, without the
        // UI-thread step used after a fresh connect.
        if (open != null) {
            action.accept(open);
            return;
        }
        ConnectionInfo info = ConnectionRegistry.getInstance().findConnection(id);
        if (info == null) {
            MessageBoxes.showError(getShell(), "Connection not found",
                    "The " + role + " connection of this tab is no longer saved in the Connection Manager.");
            return;
        }
        // The blocking get() on the connect runs on a pool thread, so the UI thread does not wait.
        // Any failure is rethrown as IllegalStateException so that the future completes
        // exceptionally.
        CompletableFuture.supplyAsync(() -> {
            try {
                return ConnectionRegistry.getInstance().connect(info, ConnectionAction.CONNECT, null).get();
            } catch (Exception e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }).whenComplete((connection, error) -> SwtUtils.runAsync(this, () -> {
            if (error != null) {
                Logger.warn(error, "Could not open the {} connection", role);
                MessageBoxes.showError(getShell(), "Connection failed",
                        "Could not open the " + role + " connection " + info.getName() + ".", error);
            } else {
                action.accept(connection);
            }
        }));
    }

    /**
     * Resolves the connection saved in the state under "&lt;role&gt;ConnectionId" (or, failing
     * that, the connection saved by {@link #putConnectionState}), see
     * {@link #resolveConnection}.
     */
    protected void resolveSavedConnection(ComponentState state, Consumer<ConnectionHandle> action, String role) {
        // Example: the role "target" looks up "targetConnectionId" first, then the plain
        // "connectionId" key that putConnectionState writes.
        Object id = state.get(role + "ConnectionId");
        if (id == null) {
            id = state.get(CONNECTION_ID_KEY);
        }
        UUID uuid = toUuid(id);
        if (uuid != null) {
            resolveConnection(uuid, action, role);
        }
    }

    private static UUID toUuid(Object id) {
        // putConnectionState stores a UUID object, while states that hold the id as text give a
        // String; both are accepted, and any other type gives null.
        if (id instanceof UUID) {
            return (UUID) id;
        }
        if (id instanceof String) {
            try {
                return UUID.fromString((String) id);
            } catch (IllegalArgumentException e) {
                Logger.warn("Saved connection id is not valid: {}", id);
            }
        }
        return null;
    }

    /**
     * Restores what {@link #putCommonState} saved (the tab title) from the state being restored.
     */
    protected void initState() {
        // Outside a restore there is no current state and the title stays as it is.
        ComponentState state = StatefulComponent.current();
        if (state == null) {
            return;
        }
        Object title = state.get(TAB_TITLE_KEY);
        DocWriter item = getTabItem();
        // The title is applied only when it is a String and the view already sits in a live
        // DocWriter, so calling this earlier has no effect.
        if (title instanceof String && item != null && !item.isDisposed()) {
            item.setText((String) title);
        }
    }

    /** Saves the tab title. */
    protected void putCommonState(ComponentState state) {
        DocWriter item = getTabItem();
        if (item != null && !item.isDisposed()) {
            state.put(TAB_TITLE_KEY, item.getText());
        }
    }

    /** Saves the id of the connection the tab is bound to. */
    protected void putConnectionState(ComponentState state) {
        if (connectionId != null) {
            // Stored as a UUID object, which toUuid accepts directly on restore.
            state.put(CONNECTION_ID_KEY, connectionId);
        }
    }

    /** Runs the task once the tab has been laid out (later on the UI thread). */
    protected void whenReady(Runnable task) {
        // The task is deferred through SwtUtils.runAsync rather than run now, so it sees the tab
        // after the current event has finished.
        SwtUtils.runAsync(this, task);
    }

    /**
     * Shows the bound connection as the tooltip of the tab.
     */
    protected void updateHeader() {
        DocWriter item = getTabItem();
        if (item == null || item.isDisposed()) {
            return;
        }
        // A null connection clears the tooltip.
        item.setToolTipText(connection == null ? null : connection.getName());
    }

    /** Refreshes the window actions that depend on the tab's unsaved state. */
    protected void refreshDirty() {
        AppWindow window = AppWindow.instance();
        if (window != null) {
            window.refreshWindow();
        }
    }

    /** Tells whether {@code save()} may save now. */
    protected boolean canSave() {
        // Also false once the tab is disposed, so a save requested after closing is refused.
        return !isDisposed() && isSaveEnabled();
    }

    /** Asks whether unsaved changes may be dropped. */
    protected boolean confirmDiscard() {
        return MessageBoxes.confirm(getShell(), "Unsaved changes",
                "This tab has unsaved changes. Close it and discard them?");
    }

    /** Names a widget for UI tests. */
    protected void setTestId(Widget widget, String id) {
        // Stored under TEST_ID_KEY, the key UI tests use to find the widget by this id.
        widget.setData(TEST_ID_KEY, id);
    }
}
