/*
 * Holds a view's source and target connections and keeps them in step with ConnectionProperty
 * values. Each binding listens to its property and resolves every id in one of three ways. An open
 * connection is taken from the registry, a saved one is opened on a background thread, and
 * otherwise the result is null. Results reach the callback through the UI queue only while the
 * widget lives. A counter for each binding drops the result for an earlier id once a newer id has
 * been requested, so a slow connect cannot overwrite a later choice.
 */
package t3.utils.swt.widgets;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.NamedThread;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import app.utils.gui.dialogs.MessageBoxes;
import t3.task.ui.TaskHost;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.tabs.ActiveView;

/**
 * Base of a tab that works from a source connection to a target connection (e.g. data masking).
 * The tab binds each side to a {@link ConnectionProperty}: whenever the id changes, the saved
 * connection is opened if needed and handed to the tab on the UI thread.
 */
public abstract class BaseComposite extends ActiveView {

	/**
	 * This changes only through the apply methods; the bind callbacks call those methods from the
	 * UI queue.
	 */
	private Connection2 sourceConnection;

	private Connection2 targetConnection;

	protected BaseComposite(Composite parent, int style, Connection2 sourceConnection, Connection2 targetConnection) {
		super(parent, style);
		this.sourceConnection = sourceConnection;
		this.targetConnection = targetConnection;
	}

	public Connection2 getSourceConnection() {
		return sourceConnection;
	}

	public Connection2 getTargetConnection() {
		return targetConnection;
	}

	protected void applySourceConnection(Connection2 connection) {
		this.sourceConnection = connection;
	}

	protected void applyTargetConnection(Connection2 connection) {
		this.targetConnection = connection;
	}

	/** Binds the source side: see {@link #bind}. */
	protected void bindSource(ConnectionProperty property, Consumer<Connection2> onChange) {
		// The field is set before the caller's callback, null included, so the callback sees the
		// new value as the source.
		bind(property, connection -> {
			applySourceConnection(connection);
			onChange.accept(connection);
		});
	}

	/** Binds the target side: see {@link #bind}. */
	protected void bindTarget(ConnectionProperty property, Consumer<Connection2> onChange) {
		bind(property, connection -> {
			applyTargetConnection(connection);
			onChange.accept(connection);
		});
	}

	protected void bindSourceAndTarget(ConnectionProperty source, Consumer<Connection2> onSourceChange,
			ConnectionProperty target, Consumer<Connection2> onTargetChange) {
		bindSource(source, onSourceChange);
		bindTarget(target, onTargetChange);
	}

	/**
	 * Follows the property until the tab is disposed: the current id and every new one are
	 * resolved to an open connection (connecting to the saved connection when it is not open;
	 * null when there is none) and given to the callback on the UI thread.
	 */
	private void bind(ConnectionProperty property, Consumer<Connection2> callback) {
		// All requests for this one property share the counter. Each request takes a new number,
		// and only the newest one may deliver.
		AtomicInteger generation = new AtomicInteger();
		Consumer<UUID> listener = id -> resolve(id, latestOnly(generation, callback));
		property.addListener(listener);
		// After dispose, later id changes no longer reach this widget.
		addDisposeListener(e -> property.removeListener(listener));
		// The current id is read now but resolved on the UI queue. For example, this first request
		// takes number 1 and a later change takes 2; when the first connect finishes, 1 differs
		// from 2 and its result is dropped.
		UUID current = property.get();
		Consumer<Connection2> first = latestOnly(generation, callback);
		SwtUtils.runAsyncIfAlive(this, () -> resolve(current, first));
	}

	private static Consumer<Connection2> latestOnly(AtomicInteger generation, Consumer<Connection2> callback) {
		int mine = generation.incrementAndGet();
		return connection -> {
			// The comparison happens at delivery, on the UI thread, so a request made after this
			// one wins even when its connect finishes first.
			if (generation.get() == mine) {
				callback.accept(connection);
			}
		};
	}

	private void resolve(UUID id, Consumer<Connection2> callback) {
		// Every branch delivers through the UI queue, so the callback never runs inside resolve
		// and gets null when there is no connection.
		if (id == null) {
			deliver(callback, null);
			return;
		}
		Connection2 open = ConnectionRegistry.getInstance().getConnection(id);
		if (open != null) {
			deliver(callback, open);
			return;
		}
		ConnectionInfo info = ConnectionRegistry.getInstance().findConnection(id);
		// An id that is no longer saved resolves to null, which clears that side.
		if (info == null) {
			deliver(callback, null);
			return;
		}
		new NamedThread(() -> {
			Connection2 connection = null;
			try {
				// A failed connect is logged and delivers null, so the side is cleared instead of
				// keeping its old connection.
				connection = ConnectionRegistry.getInstance().connect(info, ConnectionAction.CONNECT, null).get();
			} catch (Exception e) {
				Logger.warn(e, "Could not connect to {}", info.getName());
			}
			Connection2 result = connection;
			SwtUtils.runAsyncIfAlive(this, () -> callback.accept(result));
		}, "Connect " + info.getName()).start();
	}

	private void deliver(Consumer<Connection2> callback, Connection2 connection) {
		SwtUtils.runAsyncIfAlive(this, () -> callback.accept(connection));
	}

	/** Brings the window's actions (tool bars, menus) up to date with the tab. */
	protected void refreshControls() {
		AppWindow window = AppWindow.instance();
		if (window != null) {
			window.refreshWindow();
		}
	}

	/**
	 * Asks whether unsaved changes may be discarded; true when there are none or the user agrees.
	 */
	protected boolean confirmDiscard() {
		// A TaskHost with a model decides by the model's dirty flag; every other view decides by
		// hasUnsavedChanges.
		boolean dirty = this instanceof TaskHost && ((TaskHost) this).getTaskModel() != null
				? ((TaskHost) this).getTaskModel().isDirty() : hasUnsavedChanges();
		if (!dirty) {
			return true;
		}
		// Yes means discard, so true lets the caller continue.
		return MessageBoxes.askYesNo(getShell(), "Unsaved changes",
				"This tab has unsaved changes.\n\nDo you want to discard them?");
	}
}
