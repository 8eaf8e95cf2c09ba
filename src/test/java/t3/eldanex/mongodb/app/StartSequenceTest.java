/*
 * Drives the startup services by hand and checks what survives a stop followed by a fresh load.
 * Persistence is therefore judged by the next start, not by in-memory state. The state folder and
 * the task registry's folder are real application folders, wiped before each test so an earlier
 * run cannot satisfy a check. Preferences and the connection registry are shared singletons, so
 * the Connection Manager test puts back what it changes.
 */
package t3.eldanex.mongodb.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.task.Task;
import app.task.TaskRegistry;
import app.utils.AppPaths;
import app.utils.connman.ConnectionManagerDialog;
import app.utils.connman.ConnectionRegistry;
import t3.task.ExportTask;
import t3.task.TaskLauncher;
import t3.utils.store.AppPreferences;
import t3.utils.services.SessionState;
import t3.utils.typescript.TypeScriptEngine;

/** The services AppStartup.run() starts and stops: session state restore and save, TypeScript engine, task registry and scheduler, the Connection Manager at start. */
class StartSequenceTest {

	private final Path stateFolder = AppPaths.resolve("state");

	@BeforeEach
	void cleanFolders() throws Exception {
		FileUtils.deleteDirectory(stateFolder.toFile());
		FileUtils.deleteDirectory(TaskRegistry.getInstance().getFolder().toFile());
	}

	@Test
	void servicesStartStopAndNextStartRestoresThem() throws Exception {
		// Start, in run()'s order.
		SessionState state = SessionState.load(stateFolder);
		assertFalse(state.hasRestoreError());
		TypeScriptEngine engine = TypeScriptEngine.getInstance();
		CompletableFuture<Boolean> started = new CompletableFuture<>();
		engine.startAsync(started::complete);
		// startAsync reports through its callback; true means the engine started. The 10-second
		// limit fails the test if the callback never comes.
		assertTrue(started.get(10, TimeUnit.SECONDS));
		for (int i = 0; i < 3; i++) {
			engine.warmup();
		}
		engine.markWarm();
		assertTrue(engine.isReady());
		assertEquals(42, engine.submit(() -> 42).get(10, TimeUnit.SECONDS));
		state.start();
		TaskRegistry registry = TaskRegistry.getInstance();
		registry.load();
		registry.start();
		TaskLauncher.scheduler.start();
		assertTrue(state.isStarted());
		assertTrue(TaskLauncher.scheduler.isRunning());

		// The session: a window registers its state, a task is saved and renamed.
		state.register("AppWindow", () -> Map.of("bounds", List.of(40, 50, 900, 640)));
		Task task = new ExportTask("export");
		registry.save(task);
		registry.rename(task, "nightly export");

		// Shutdown hooks.
		state.stop();
		CompletableFuture<Boolean> stopped = new CompletableFuture<>();
		engine.shutdownAsync(stopped::complete);
		assertTrue(stopped.get(15, TimeUnit.SECONDS));
		// After shutdown a submitted job fails, and get() wraps that failure in an
		// ExecutionException.
		assertThrows(ExecutionException.class, () -> engine.submit(() -> 1).get(10, TimeUnit.SECONDS));
		TaskLauncher.scheduler.stop();
		registry.stop();

		// Next start.
		SessionState restored = SessionState.load(stateFolder);
		assertFalse(restored.hasRestoreError());
		assertEquals(Map.of("bounds", List.of(40, 50, 900, 640)), restored.getState("AppWindow"));
		registry.load();
		// The task is found by its new name alone with a null id, and it still carries its
		// original id, so rename kept its identity.
		Task loaded = registry.find(null, "nightly export");
		assertEquals(task.getId(), loaded.getId());
		registry.delete(loaded);
		// Reloading after the delete shows that the deletion reached the folder, not only the
		// in-memory list.
		registry.load();
		assertNull(registry.find(task.getId(), null));
	}

	@Test
	void connectionManagerOpensOverTheShownWindowOnlyWithShowOnStartupTicked(@TempDir Path dir) {
		// The current Show on Startup value, written back in finally so other tests see it
		// unchanged.
		boolean ticked = AppPreferences.getInstance().isShowOnStartup();
		ConnectionRegistry registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		// Installs a registry backed by a temporary file holding one connection. register(null) in
		// finally removes it again.
		ConnectionRegistry.register(registry);
		registry.createConnection("Local", "mongodb://127.0.0.1:27017");
		Display display = new Display();
		try {
			// The main window as run() builds and shows it once the licence check has passed.
			AppPreferences.getInstance().getPaneSizes().putWeights("mainWindow.sash", null);
			AppPreferences.getInstance().getUiState().putIntArray("mainWindow.bounds", null);
			AppPreferences.getInstance().getUiState().setBoolean("mainWindow.maximized", false);
			AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
			window.initialize();
			window.loadLayout();
			window.show();
			List<Object> opened = new ArrayList<>();
			// Every 50 ms the timer looks for a shell whose data is a ConnectionManagerDialog,
			// records the dialog and closes it. It re-arms itself until one has been seen.
			display.timerExec(50, new Runnable() {
				@Override
				public void run() {
					for (Shell shell : display.getShells()) {
						if (shell.getData() instanceof ConnectionManagerDialog dialog) {
							opened.add(dialog);
							shell.close();
						}
					}
					if (opened.isEmpty()) {
						display.timerExec(50, this);
					}
				}
			});
			// Off comes first, then on. With the flag cleared nothing may open within two seconds,
			// and with it ticked exactly one dialog must appear. The order matters because opened
			// is never cleared.
			for (boolean showOnStartup : new boolean[] { false, true }) {
				AppPreferences.getInstance().setFlag(showOnStartup);
				AppStartup.showConnectionManagerOnStartup(window);
				long end = System.currentTimeMillis() + 2_000;
				while (opened.isEmpty() && System.currentTimeMillis() < end) {
					if (!display.readAndDispatch()) {
						display.sleep();
					}
				}
				assertEquals(showOnStartup ? 1 : 0, opened.size());
			}
		} finally {
			AppPreferences.getInstance().setFlag(ticked);
			display.dispose();
			ConnectionRegistry.register(null);
		}
	}

	@Test
	void unreadableSavedSessionIsReportedAndReplacedAtNextSave() throws Exception {
		Files.createDirectories(stateFolder);
		// Writes a cut-off state file, so load must report a restore error instead of failing.
		Files.writeString(stateFolder.resolve(SessionState.STATE_FILE), "<map><entry>broken");

		SessionState state = SessionState.load(stateFolder);
		assertTrue(state.hasRestoreError());
		assertNull(state.getState("AppWindow"));

		// putState and stop overwrite the broken file, and the next load reads it without error.
		state.putState("AppWindow", Map.of("maximized", true));
		state.stop();
		SessionState next = SessionState.load(stateFolder);
		assertFalse(next.hasRestoreError());
		assertEquals(Map.of("maximized", true), next.getState("AppWindow"));
	}
}
