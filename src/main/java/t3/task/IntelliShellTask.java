/*
 * Runs a saved IntelliShell script job as a task. execute picks a shell executable, the bundled
 * default first and then one found on the path, and runs each complete unit in list order. runUnit
 * opens the unit's saved connection, starts a MongoshShell session from a process started with no
 * database and no rc file, runs the script, always shuts the session down, and writes the captured
 * output to the unit's target file as UTF-8. A unit whose script ends without an ok status fails
 * after its output is written, which stops the units after it.
 */
package t3.task;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import app.task.Task;
import app.task.ui.AppAction;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ProgressMonitor;
import app.utils.connman.ConnectionRegistry;
import app.utils.export.TableViewController;
import t3.eldanex.gui.scriptjob.ScriptJob;
import t3.eldanex.gui.scriptjob.ScriptJobUnit;
import t3.process.ShellProcessFactory;
import t3.utils.connman.process.ShellProcessConfig;
import t3.utils.shell.AbstractShell;
import t3.utils.shell.ExecutableShell;
import t3.utils.shell.MongoshShell;
import t3.utils.shell.ShellCommand;
import t3.utils.shell.ShellOutput;
import t3.utils.shell.ShellFactory;
import t3.utils.shell.ShellVersionOption;

/**
 * An IntelliShell script task: a {@link ScriptJob} whose units each run a script in the shell
 * against their source (connection and database) and write the shell's output into their target
 * file.
 */
public class IntelliShellTask extends Task {

	private ScriptJob script;

	public IntelliShellTask(String name, ScriptJob script) {
		super(name);
		this.script = script;
	}

	/** A task with an empty script job. */
	public IntelliShellTask(String name) {
		// Each new task gets a random UUID for its script job.
		this(name, new ScriptJob(UUID.randomUUID()));
	}

	@Override
	public AppAction getType() {
		return AppAction.INTELLISHELL_SCRIPT;
	}

	public ScriptJob getScript() {
		return script;
	}

	/** Same as {@link #getScript()}. */
	public ScriptJob getScriptJob() {
		return script;
	}

	public void setScript(ScriptJob script) {
		this.script = script;
	}

	@Override
	public IntelliShellTask copyTask() {
		// Narrows the return type only; the cast holds as long as super.copyTask returns an object
		// of this class.
		return (IntelliShellTask) super.copyTask();
	}

	/**
	 * Runs the units in order; stops at the first unit that fails. Units without a source, a
	 * script or a target are skipped.
	 */
	@Override
	protected void execute() throws Exception {
		// Tries the bundled shell of the default version before falling back to one on the path.
		ExecutableShell shell = ShellFactory.bundled(ShellVersionOption.DEFAULT);
		if (!shell.exists()) {
			shell = ShellFactory.onPath();
		}
		if (!shell.exists()) {
			throw new IOException("No shell executable was found to run the script.");
		}
		for (ScriptJobUnit unit : script.getUnits()) {
			// Incomplete units are logged and passed over; they do not fail the task.
			if (!unit.hasSource() || unit.getScript() == null || unit.getTarget() == null) {
				Logger.info("Skipping unit {} of task {}: it has no source, script or target", unit.getUnitNumber(), getName());
				continue;
			}
			runUnit(shell, unit);
		}
	}

	private void runUnit(ExecutableShell shell, ScriptJobUnit unit) throws Exception {
		// The connection is looked up by the unit's source id, then connected through
		// ImportDestination.connect, which reuses an open connection or blocks until a new one is
		// ready.
		ConnectionInfo connection = ConnectionRegistry.getInstance().findConnection(unit.getSourceId());
		if (connection == null) {
			throw new IOException("The connection of " + unit.getSourceLabel().describe() + " was not found.");
		}
		Connection2 client = ImportDestination.connect(connection.getId());
		// The process command line is the shell executable's path followed by its start flags.
		ShellProcessConfig config = new ShellProcessConfig(List.of(shell.getPath(), "--nodb", "--norc", "--quiet"), null);
		AbstractShell session = new MongoshShell(client, unit.getSource().getDatabaseName(), () -> {
		}, new ShellProcessFactory(config), null);
		ShellOutput output;
		// The session is shut down in finally, so a failing script still ends the shell process;
		// the output is written only when no exception was thrown.
		try {
			session.start(ProgressMonitor.NONE);
			output = session.executeGuarded(new ShellCommand(unit.getScript(), true), null, null,
					(title, message, error) -> Logger.error((Throwable) error, "{} {}", title, message));
		}
		finally {
			session.shutdown(true);
		}

		// The file written is the path exportTo returns for the resolved target path.
		Path file = unit.exportTo(targetPath(unit));
		// A bare file name has no parent, so no folders are created and the name is resolved
		// against the working directory.
		if (file.getParent() != null) {
			Files.createDirectories(file.getParent());
		}
		Files.writeString(file, output.getText(), StandardCharsets.UTF_8);
		// Checked after writing, so the output of a failed script is still on disk; a missing
		// status counts as failure.
		if (output.getStatus() == null || !output.getStatus().isStatusOk()) {
			throw new IOException("The script of " + unit.getSourceLabel().describe() + " failed; its output is in " + file + ".");
		}
	}

	private static Path targetPath(ScriptJobUnit unit) {
		// A file-backed target gives its path directly; any other target's description is used as
		// the path.
		if (unit.getTarget().getContainer() instanceof TableViewController file) {
			return file.getPath();
		}
		return Paths.get(unit.getTarget().describe());
	}
}
