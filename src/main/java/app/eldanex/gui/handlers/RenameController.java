/*
 * Owns the tab's shell process and the state around it: the chosen executable, the current
 * database, query redirection and whether the editors count as connected. execute and evaluate
 * resolve an executable on the calling UI thread. They then start or reuse the shell on a daemon
 * worker thread and post results back through Display.asyncExec, skipping them if the owner was
 * disposed. The shell field is guarded by this object's monitor in startShell and cancel, while
 * cancelled is volatile because the worker polls it. After release the has* checks report false
 * until restartShell.
 */
package app.eldanex.gui.handlers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.ThrowingRunnable;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionHandle;
import app.utils.connman.ProgressMonitor;
import t3.process.ShellProcessFactory;
import t3.utils.connman.process.ShellProcessConfig;
import t3.utils.connman.model.AuthMethod;
import t3.utils.shell.AbstractShell;
import t3.utils.shell.ExecutableShell;
import t3.utils.shell.MongoShell;
import t3.utils.shell.MongoshShell;
import t3.utils.shell.ShellCommand;
import t3.utils.shell.ShellOutput;
import t3.utils.shell.ShellFactory;
import t3.utils.shell.ShellStatus;
import t3.utils.shell.ShellVersionOption;

/**
 * The shell side of a script tab: its mode (standalone tabs have a single editor and no connection
 * bar), the executable shell, the database in use, whether queries are redirected through Query
 * Assist, and the status the connection bar shows.
 */
public class RenameController {

	private final IntelliShellComposite owner;
	private final Supplier<AuthMethod> serverDescriptionSupplier;
	private final boolean standalone;
	private String initialDatabase;
	private String currentDatabase;
	/**
	 * Null means the tab has no executable of its own, and findExecutable falls back to the
	 * bundled default or the PATH.
	 */
	private ExecutableShell executableShell;
	/**
	 * Starts on; execute passes it into each ShellCommand and uses it to choose between the query
	 * view and plain output.
	 */
	private boolean queryAssistEnabled = true;
	/**
	 * Copied into every status built here as its connected flag; disconnectEditors clears it and
	 * restartShell sets it again.
	 */
	private boolean editorsConnected = true;
	/**
	 * Set by release; it makes hasConnection, hasDatabase and hasServer false, and through them
	 * getConnectionStatus returns null.
	 */
	private boolean released;
	/** The tab's shell process, started on the first run. */
	private AbstractShell shell;
	/**
	 * Volatile because the worker thread reads it through the cancel supplier while the UI thread
	 * sets it in cancel.
	 */
	private volatile boolean cancelled;

	RenameController(IntelliShellComposite owner, String initialDatabase, Supplier<AuthMethod> serverDescriptionSupplier,
			boolean standalone) {
		this.owner = owner;
		this.initialDatabase = initialDatabase;
		this.currentDatabase = initialDatabase;
		this.serverDescriptionSupplier = serverDescriptionSupplier;
		this.standalone = standalone;
	}

	public IntelliShellComposite getOwner() {
		return owner;
	}

	/**
	 * Tells whether the tab stands alone (embedded, without connection bar).
	 */
	public boolean isStandalone() {
		return standalone;
	}

	/**
	 * Tells whether the tab has a single editor and no inner tabs; standalone tabs do.
	 */
	public boolean isSingleEditor() {
		return standalone;
	}

	public ExecutableShell getExecutableShell() {
		return executableShell;
	}

	public void setShellExecutable(ExecutableShell executableShell) {
		this.executableShell = executableShell;
	}

	public String getInitialDatabase() {
		return initialDatabase;
	}

	public void setInitialDatabase(String initialDatabase) {
		this.initialDatabase = initialDatabase;
		// Fills the current database only when none is known yet, so a database a run switched to
		// is kept.
		if (currentDatabase == null) {
			currentDatabase = initialDatabase;
		}
	}

	/**
	 * Returns the database the shell works on, or null.
	 */
	public String getCurrentDatabase() {
		return currentDatabase;
	}

	/**
	 * Makes the database the one the shell works on.
	 */
	public void switchDatabase(String databaseName) {
		// Read when a new shell starts and when a status is built here; a shell that is already
		// running is not told.
		this.currentDatabase = databaseName;
	}

	/**
	 * Tells whether queries are redirected through Query Assist.
	 */
	public boolean isRedirectingQueries() {
		return queryAssistEnabled;
	}

	public void setQueryAssistEnabled(boolean enabled) {
		this.queryAssistEnabled = enabled;
	}

	/**
	 * Switches Query Assist and the editors along with it; returns false when it already was in
	 * that state.
	 */
	public boolean updateQueryAssist(boolean enabled) {
		// An unchanged state returns early, so the owner's enable and disable hooks run only on a
		// real change.
		if (queryAssistEnabled == enabled) {
			return false;
		}
		queryAssistEnabled = enabled;
		if (enabled) {
			owner.enableQueryAssist();
		} else {
			owner.disableQueryAssist();
		}
		return true;
	}

	/**
	 * Runs the task, handing a failure to the error handler instead of throwing it.
	 */
	public void runWithErrorHandler(ThrowingRunnable task, Consumer<Exception> onError) {
		try {
			task.run();
		}
		catch (Exception e) {
			// Exceptions are logged at debug level and handed on, never rethrown; Errors are not
			// caught by this block.
			Logger.debug(e, "Shell task failed");
			onError.accept(e);
		}
	}

	/**
	 * Tells whether the shell has a connection.
	 */
	public boolean hasConnection() {
		return !released && owner.getConnection() != null;
	}

	/**
	 * Tells whether the shell works on a database.
	 */
	public boolean hasDatabase() {
		return !released && currentDatabase != null;
	}

	/**
	 * Tells whether the shell knows the server it was opened on.
	 */
	public boolean hasServer() {
		// Asks the supplier on every call, so a server description that appears later is picked
		// up.
		return !released && serverDescriptionSupplier != null && serverDescriptionSupplier.get() != null;
	}

	/**
	 * Returns the shell's status for the connection bar, or null while it has no connection.
	 */
	public ShellStatus getConnectionStatus() {
		if (!hasConnection()) {
			return null;
		}
		// A running shell's own status takes precedence; otherwise a status is built from the
		// state held here.
		if (shell != null && shell.isRunning() && shell.getStatus() != null) {
			return shell.getStatus();
		}
		ConnectionHandle connection = owner.getConnection();
		String host = null;
		// The host is host:port from the server description, else the connection info's name, else
		// it stays null.
		if (hasServer()) {
			AuthMethod server = serverDescriptionSupplier.get();
			host = server.getHost() + ":" + server.getPort();
		} else if (connection.getInfo() != null) {
			host = connection.getInfo().getName();
		}
		// The prompt is the database plus '>': "test" gives "test>", and no database gives ">".
		String prompt = (currentDatabase == null ? "" : currentDatabase) + ">";
		// The first value is this controller's identity hash, so every status built here carries
		// the same number for one controller.
		return new ShellStatus(System.identityHashCode(this), editorsConnected, host, currentDatabase,
				connection.getUserName(), prompt, null, null);
	}

	/**
	 * Returns the name of the connection the status belongs to.
	 */
	public String getConnectionName(ShellStatus status) {
		ConnectionHandle connection = owner.getConnection();
		// The connection's own name wins over the host given in the status.
		if (connection != null && connection.getName() != null) {
			return connection.getName();
		}
		return status == null ? null : status.getHost();
	}

	/**
	 * Returns the servers named in the status (a host list may start with a replica set name).
	 */
	public List<String> getServerNames(ShellStatus status) {
		List<String> servers = new ArrayList<>();
		String host = status == null ? null : status.getHost();
		if (host == null || host.trim().isEmpty()) {
			return servers;
		}
		// Everything up to the first slash is dropped: "rs0/a:27017, b:27017," yields ["a:27017",
		// "b:27017"], and the blank piece after the last comma is skipped.
		int slash = host.indexOf('/');
		String hosts = slash >= 0 ? host.substring(slash + 1) : host;
		for (String server : hosts.split(",")) {
			if (!server.trim().isEmpty()) {
				servers.add(server.trim());
			}
		}
		return servers;
	}

	/**
	 * Detaches the editors from the shell, so a status no longer counts as connected.
	 */
	public void disconnectEditors() {
		editorsConnected = false;
	}

	/**
	 * Starts over after the shell ended: the editors are attached again and the bar refreshed.
	 */
	public void restartShell() {
		// Clearing released re-enables the has* checks, so the redrawn bar shows a status again.
		released = false;
		editorsConnected = true;
		owner.updateConnectionBar(true);
	}

	/**
	 * Tells whether the tab's connection can be handed to the window (not for standalone tabs).
	 */
	public boolean isSharable() {
		// Needs both a non-standalone tab and a live connection, so a released tab is never
		// sharable.
		return !standalone && hasConnection();
	}

	public ConnectionHandle getConnection() {
		return owner.getConnection();
	}

	public Supplier<AuthMethod> getServerDescriptionSupplier() {
		return serverDescriptionSupplier;
	}

	/**
	 * Runs the script (or the selected part) of the tab's active editor.
	 */
	public void execute() {
		owner.getActiveEditor().run();
	}

	/**
	 * Runs the selection, else the statement at the caret, of the tab's active editor.
	 */
	public void runAction() {
		owner.getActiveEditor().runStatement();
	}

	/**
	 * Runs the script in the tab's shell, in the background; the output goes to the results panel.
	 * The shell (one process per tab) is started on the first run with the tab's shell executable,
	 * else the shipped default shell, else the one on the PATH; it keeps its variables and database
	 * between runs.
	 */
	public void execute(String script) {
		// Resolved on the calling thread; null means the owner was already told no shell exists,
		// and nothing runs.
		ExecutableShell shellFile = findExecutable();
		if (shellFile == null) {
			return;
		}
		Display display = owner.getDisplay();
		// Reset before each run, so a cancel from the previous run does not mark this one.
		cancelled = false;
		owner.startEditing();
		if (owner.resultsPanel != null) {
			owner.resultsPanel.showLoading(true);
		}
		Thread runner = new Thread(() -> {
			AbstractShell running;
			try {
				// Runs on the worker thread, so process start-up does not block the UI thread.
				running = startShell(shellFile);
			}
			catch (Exception e) {
				// A failure to start ends editing and is reported on the UI thread, provided the
				// tab still exists.
				display.asyncExec(() -> {
					if (!owner.isDisposed()) {
						owner.finishEditing();
						owner.showShellStartError(e);
					}
				});
				return;
			}
			// The cancel supplier lets executeGuarded stop once cancel sets the flag; reported
			// errors go only to the log.
			ShellOutput output = running.executeGuarded(new ShellCommand(script, 0, queryAssistEnabled, true, false), null,
					() -> cancelled, (title, message, error) -> Logger.error((Throwable) error, "{} {}", title, message));
			// Results come back through asyncExec, so the widget updates and the database change
			// happen on the UI thread.
			display.asyncExec(() -> {
				if (owner.isDisposed()) {
					return;
				}
				// Follows the shell: when the run's status names a database, that database becomes
				// the current one.
				if (output.getStatus() != null && output.getStatus().getDb() != null) {
					currentDatabase = output.getStatus().getDb();
				}
				owner.finishEditing();
				if (owner.resultsPanel != null) {
					owner.resultsPanel.showLoading(false);
					// The query view is used only when the run was not cancelled, redirection is
					// on and the output's query info can be shown; otherwise the text, or
					// "Cancelled.", is shown.
					if (!cancelled && queryAssistEnabled && ShellQueryView.canShow(output.getQueryInfo())) {
						owner.resultsPanel.showQueryResults((Connection2) owner.getConnection(), output.getQueryInfo());
					} else {
						owner.resultsPanel.showOutput(cancelled ? "Cancelled." : output.getText());
					}
					// The result counts as successful only when the run was not cancelled and the
					// shell reported an OK status.
					owner.applyResultsOptions(!cancelled && output.getStatus() != null && output.getStatus().isStatusOk(), false);
				}
				owner.updateConnectionBar(true);
			});
		}, "shell-run");
		// A daemon thread, so a script that hangs does not keep the JVM alive at exit.
		runner.setDaemon(true);
		runner.start();
	}

	/**
	 * Runs a script in the tab's shell in the background, without query redirection, and hands its
	 * text output to the callback on the UI thread.
	 */
	public void evaluate(String script, Consumer<String> onOutput) {
		ExecutableShell shellFile = findExecutable();
		if (shellFile == null) {
			return;
		}
		Display display = owner.getDisplay();
		Thread runner = new Thread(() -> {
			String text;
			try {
				// Uses the same shell as execute, so variables and the database set by earlier
				// runs are visible; the cancel check passed here never fires.
				text = startShell(shellFile).executeGuarded(new ShellCommand(script, false), null, () -> false,
						(title, message, error) -> Logger.error((Throwable) error, "{} {}", title, message)).getText();
			}
			catch (Exception e) {
				display.asyncExec(() -> {
					if (!owner.isDisposed()) {
						owner.showShellStartError(e);
					}
				});
				return;
			}
			display.asyncExec(() -> {
				if (!owner.isDisposed()) {
					onOutput.accept(text);
				}
			});
		}, "shell-evaluate");
		runner.setDaemon(true);
		runner.start();
	}

	/**
	 * Returns the tab's shell executable, else the shipped default shell, else the one on the PATH;
	 * null (after telling the user) when there is none.
	 */
	private ExecutableShell findExecutable() {
		// An executable set for the tab is used as is; only the bundled default falls back to the
		// PATH when it is missing.
		ExecutableShell executable = executableShell != null ? executableShell : ShellFactory.bundled(ShellVersionOption.DEFAULT);
		if (executableShell == null && !executable.exists()) {
			executable = ShellFactory.onPath();
		}
		// Checked for the tab's executable and the fallback alike; null tells execute and evaluate
		// to do nothing.
		if (!executable.exists()) {
			owner.showShellNotFound();
			return null;
		}
		return executable;
	}

	/**
	 * Cancels the running script: the shell is ended (its output reader may be waiting on a line
	 * the script never ends), and the next run starts a new one.
	 */
	public synchronized void cancel() {
		// Set before the shutdown, so when the worker's read ends it sees the flag and shows
		// "Cancelled.".
		cancelled = true;
		if (shell != null) {
			shell.shutdown(false);
		}
	}

	/**
	 * Returns the tab's running shell, starting it (connected to the tab's connection and
	 * database) when there is none.
	 */
	private synchronized AbstractShell startShell(ExecutableShell executable) throws Exception {
		// A shell that has exited, for example after cancel, is replaced; a running one is reused
		// and keeps its session.
		if (shell == null || !shell.isRunning()) {
			// The process starts without its own database connection, rc file or banner; the
			// connection and database are passed to the shell object instead.
			ShellProcessConfig config = new ShellProcessConfig(List.of(executable.getPath(), "--nodb", "--norc", "--quiet"), null);
			// the tab (and the display) may be gone when the process ends
			Display display = owner.getDisplay();
			Runnable onExit = () -> {
				if (!display.isDisposed()) {
					display.asyncExec(() -> {
						if (!owner.isDisposed()) {
							owner.updateConnectionBar(true);
						}
					});
				}
			};
			// the legacy "mongo" shell (a shell setting naming it) has its own start-up and output
			AbstractShell started = executable.getVersion() == ShellVersionOption.V50
					? new MongoShell((Connection2) owner.getConnection(), currentDatabase, onExit, new ShellProcessFactory(config), serverDescriptionSupplier)
					: new MongoshShell((Connection2) owner.getConnection(), currentDatabase, onExit, new ShellProcessFactory(config),
							serverDescriptionSupplier);
			// Assigned only after start returns, so a failed start leaves the old value and the
			// next call tries again.
			started.start(ProgressMonitor.NONE);
			shell = started;
		}
		return shell;
	}

	/**
	 * Ends the shell side of the tab when it is closed.
	 */
	public void release() {
		// Clearing the executable means a later run goes back to the default lookup.
		released = true;
		executableShell = null;
		if (shell != null) {
			shell.shutdown(false);
		}
	}
}
