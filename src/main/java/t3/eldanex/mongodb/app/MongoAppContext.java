/*
 * Holds the main window and the connection registry, and opens saved connections through the
 * registry. connect returns the registry's future at once. When called on the UI thread and asked
 * to, it also starts a daemon thread that waits for the connection and then posts the window
 * updates back to the UI thread. init must run before connect can find any connection, and dispose
 * closes whatever the registry still has open.
 */
package t3.eldanex.mongodb.app;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;

/**
 * What the main window works with besides its widgets: the connection registry (saved and open
 * connections) and connecting. The follow-up actions of background work on collections
 * ({@code ListRefreshTask}, {@code WindowActionTask}) reach the window through {@link #appWindow}.
 * Start-up creates it for the main window, {@link #init()}s it before the window is built and
 * {@link #dispose()}s it after the event loop ended.
 */
public class MongoAppContext {

	final AppWindow appWindow;

	private ConnectionRegistry connectionRegistry;

	public MongoAppContext(AppWindow appWindow) {
		this.appWindow = appWindow;
	}

	/** Reads the saved connections: the program's registry. */
	public void init() {
		// Repeated calls keep the first registry.
		if (connectionRegistry == null) {
			connectionRegistry = ConnectionRegistry.getInstance();
		}
	}

	public AppWindow getAppWindow() {
		return appWindow;
	}

	/** The saved and open connections; null before {@link #init()}. */
	public ConnectionRegistry getConnectionRegistry() {
		return connectionRegistry;
	}

	/**
	 * Opens a saved connection in the background.
	 *
	 * @param connectionId   the saved connection
	 * @param refreshWindow  whether to refresh the window (connection tree, toolbar) once it is open
	 * @param activateWindow whether to bring the main window to the front once it is open
	 * @return the connection being opened; fails when the connection is unknown or cannot be opened
	 */
	public Future<Connection2> connect(UUID connectionId, boolean refreshWindow, boolean activateWindow) {
		// An unknown id, or a call before init, fails the future with IllegalArgumentException,
		// which get rethrows wrapped in an ExecutionException.
		ConnectionInfo info = connectionRegistry == null ? null : connectionRegistry.findConnection(connectionId);
		if (info == null) {
			return CompletableFuture.failedFuture(new IllegalArgumentException("No saved connection " + connectionId));
		}
		Future<Connection2> future = connectionRegistry.connect(info, ConnectionAction.CONNECT, null);
		// Display.getCurrent is non-null only on a UI thread; when connect is called from any
		// other thread, no follow-up runs.
		Display display = Display.getCurrent();
		if (display != null && (refreshWindow || activateWindow)) {
			// The wait happens on its own thread so the UI thread is not blocked. Widgets may only
			// be touched on the UI thread, which is why the follow-up goes through asyncExec.
			Thread waiter = new Thread(() -> {
				try {
					future.get();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				} catch (ExecutionException | RuntimeException e) {
					Logger.info("Connecting to {} failed: {}", info.getName(), e.getMessage());
					return;
				}
				// asyncExec throws on a disposed display, so a display disposed before the
				// connection opens skips the update.
				if (!display.isDisposed()) {
					display.asyncExec(() -> afterConnect(info, refreshWindow, activateWindow));
				}
			}, "ConnectWaiter");
			waiter.setDaemon(true);
			waiter.start();
		}
		return future;
	}

	private void afterConnect(ConnectionInfo info, boolean refreshWindow, boolean activateWindow) {
		if (appWindow == null) {
			return;
		}
		// The window shows the open connection in its tree, as a connect from the window does.
		appWindow.openConnection(info);
		if (refreshWindow) {
			appWindow.refreshWindow();
		}
		if (activateWindow) {
			appWindow.activate(AppWindow.getShell());
		}
	}

	/** Closes the open connections. */
	public void dispose() {
		if (connectionRegistry != null) {
			connectionRegistry.closeAll();
		}
	}
}
