/*
 * Opens a saved connection by its id through the ConnectionRegistry and can show a ConnectTask
 * progress window. The registry's Future is relayed into a SettableFuture, so callers can attach
 * listeners. The relay runs as a completion callback when the registry returns a
 * CompletableFuture. Otherwise it runs on a separate thread that blocks until the result arrives.
 * openConnection calls connect and keeps the SWT event loop running until that future finishes.
 * onConnected is posted to the UI thread only when activate is set and a non-null connection
 * arrives.
 */
package app.utils.connman;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import app.utils.NamedThread;
import t3.utils.swt.SwtUtils;

/**
 * Opens saved connections for the main window: connects through the {@link ConnectionRegistry}
 * (with a progress window), then hands the open connection to the window.
 */
public class Connector {

	private final Shell shell;
	private final Consumer<ConnectionInfo> onConnected;

	/**
	 * @param onConnected told, on the UI thread, of each connection opened with
	 *            {@code activate}
	 */
	public Connector(Shell shell, Consumer<ConnectionInfo> onConnected) {
		this.shell = shell;
		this.onConnected = onConnected;
	}

	/**
	 * Connects to a saved connection.
	 *
	 * @param activate whether the main window is told of the connection once it is open
	 * @param showProgress whether a progress window is shown
	 * @return the open connection to come; null when the id is unknown
	 */
	public ListenableFuture<Connection2> connect(UUID id, boolean activate, boolean showProgress) {
		ConnectionInfo info = ConnectionRegistry.getInstance().findConnection(id);
		if (info == null) {
			return null;
		}
		ConnectTask task = null;
		// Without a progress window, the registry is passed a null task and there is nothing to
		// cancel from.
		if (showProgress) {
			task = new ConnectTask(shell);
			task.setIcon(ServerIcons.getServerIcon(info.isReadOnly()));
			task.setCancelHandler(ConnectionRegistry.getInstance()::cancelConnect);
			task.setConnection(info);
		}
		Future<Connection2> future = ConnectionRegistry.getInstance().connect(info, ConnectionAction.CONNECT, task);
		SettableFuture<Connection2> result = SettableFuture.create();
		Runnable relay = () -> {
			try {
				Connection2 connection = future.get();
				result.set(connection);
				Display display = SwtUtils.findDisplay();
				// A null connection still completes the future, with null, but the main window is
				// not told. The callback is also skipped when no display can be found.
				if (activate && connection != null && onConnected != null && display != null) {
					SwtUtils.asyncExec(display, () -> onConnected.accept(info));
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				result.setException(e);
			} catch (Exception e) {
				Logger.debug("Connecting to {0} failed: {1}", info.getName(), e.getMessage());
				result.setException(e);
			}
		};
		// whenComplete runs the relay only after the future is done, so its get() returns at once.
		// Any other Future type needs a thread of its own to block on.
		if (future instanceof CompletableFuture) {
			((CompletableFuture<Connection2>) future).whenComplete((c, e) -> relay.run());
		} else {
			new NamedThread(relay, "Connector.connect " + info.getName()).start();
		}
		return result;
	}

	/**
	 * Connects to a saved connection and waits for it. On the UI thread the event loop keeps
	 * running meanwhile, so the progress window stays responsive.
	 *
	 * @param activate whether the main window is told of the connection once it is open
	 * @return the open connection; null when the id is unknown, or the connect failed or was
	 *         cancelled
	 */
	public Connection2 openConnection(UUID id, boolean activate) {
		ListenableFuture<Connection2> future = connect(id, activate, true);
		if (future == null) {
			return null;
		}
		Display display = Display.getCurrent();
		if (display != null) {
			// Waking the display on completion makes the sleep below return, so the loop checks
			// isDone again at once instead of waiting for the next UI event.
			future.addListener(display::wake, Runnable::run);
			while (!future.isDone() && !display.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
			// Reached only when the loop ended because the display was disposed. Returning null
			// here avoids blocking on get.
			if (!future.isDone()) {
				return null;
			}
		}
		// Off the UI thread there is no current display, so this get blocks the caller until the
		// connect finishes.
		try {
			return future.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		} catch (Exception e) {
			Logger.debug("Connecting failed: {0}", e.getMessage());
			return null;
		}
	}
}
