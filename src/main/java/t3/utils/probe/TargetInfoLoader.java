/*
 * Runs the restore tool with --version and returns the tool path with the first line of its output
 * as the version. When the tool cannot be started, it logs the failure, shows an error dialog on
 * the given shell and returns empty.
 */
package t3.utils.probe;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.connman.ConnectionInfo;
import app.utils.gui.dialogs.MessageBoxes;
import t3.task.BsonRestoreTask;
import t3.tools.TargetInfo;
import t3.utils.store.AppPreferences;

/**
 * Probes the restore tool an import into a connection runs ({@code mongorestore --version}); a
 * tool that cannot be run is reported in an error box.
 */
public class TargetInfoLoader {

	private final AppPreferences preferences;

	public TargetInfoLoader(AppPreferences preferences) {
		this.preferences = preferences;
	}

	/** The tool's path and version; empty when it could not be run. */
	public Optional<TargetInfo> load(Shell shell, ConnectionInfo target) {
		String tool = BsonRestoreTask.restoreTool();
		try {
			// Stderr is merged into stdout, so a tool that prints its version there is still
			// captured.
			Process process = new ProcessBuilder(tool, "--version").redirectErrorStream(true).start();
			// All output is read before waitFor, so the child cannot stall on a full pipe. Only
			// the first line is kept, and empty output gives "".
			String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
			process.waitFor();
			return Optional.of(new TargetInfo(tool, output.lines().findFirst().orElse("")));
		} catch (IOException e) {
			Logger.warn(e, "Could not run {} for {}", tool, target.getName());
			MessageBoxes.showError(shell, "Restore tool", "The restore tool " + tool + " could not be run.", e);
		} catch (InterruptedException e) {
			// An interrupt restores the thread's flag and returns empty without an error box.
			Thread.currentThread().interrupt();
		}
		return Optional.empty();
	}
}
