/*
 * Builds deferred desktop actions. revealFile returns a ThrowingRunnable that, when run, resolves
 * the path and then either selects the file with the platform's own command on macOS or Windows,
 * or opens a folder with SWT's Program.launch. Failures surface as an IOException from the
 * runnable, not from revealFile itself.
 */
package t3.utils.widgets;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.program.Program;

import app.utils.Platform2;
import app.utils.ThrowingRunnable;

/**
 * Actions on the desktop around the application, such as showing a file in the platform's file
 * browser.
 */
public final class DesktopActions {

	private DesktopActions() {
	}

	/**
	 * Returns an action that shows the file in the platform's file browser: selected in Finder on
	 * macOS and in File Explorer on Windows; elsewhere its folder is opened. A folder is opened
	 * itself. Running the action throws an IOException when there is nothing to show or the file
	 * browser cannot be started.
	 */
	public static ThrowingRunnable revealFile(Path file) {
		return () -> {
			if (file == null) {
				throw new IOException("No file to reveal");
			}
			// Made absolute so the external command receives a full path.
			Path path = file.toAbsolutePath();
			if (Files.isDirectory(path)) {
				openFolder(path);
				return;
			}
			// A missing file skips the select commands and falls through to opening its parent
			// folder, if that folder exists.
			if (Files.exists(path)) {
				if (Platform2.isMac()) {
					// open -R selects the item in Finder. The process is only started, not
					// awaited; start throws IOException if the command cannot be run.
					run("open", "-R", path.toString());
					return;
				}
				if (Platform2.isWindows()) {
					// The /select, switch and the path form one argument, as in
					// /select,C:\data\a.json.
					run("explorer.exe", "/select," + path);
					return;
				}
			}
			// Other platforms and missing files land here; a root path has no parent and fails.
			Path folder = path.getParent();
			if (folder == null || !Files.isDirectory(folder)) {
				throw new IOException("Cannot find the folder of " + path);
			}
			openFolder(folder);
		};
	}

	private static void openFolder(Path folder) throws IOException {
		// Program.launch reports failure as false, which becomes an IOException here.
		if (!Program.launch(folder.toString())) {
			throw new IOException("Cannot open the folder " + folder);
		}
	}

	private static void run(String... command) throws IOException {
		new ProcessBuilder(command).start();
	}
}
