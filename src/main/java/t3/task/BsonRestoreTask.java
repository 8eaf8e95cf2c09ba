/*
 * Builds and runs one restore tool command: the tool path, the target URI, the chosen options, and
 * then the subclass's source arguments. It reads the tool's merged output line by line into a
 * RestoreLog and the application log, waits for the process, and turns a reported failure or a
 * nonzero exit code into an exception. Subclasses only supply sourceArguments.
 */
package t3.task;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

import app.utils.Option;
import app.utils.connman.Connection2;
import t3.log.RestoreLog;

/**
 * Base of the BSON import tasks: runs the restore tool ({@code mongorestore}, from the folder the
 * system property {@code mongoclient.tools} names, else from the PATH) with the restore options
 * chosen on the import page, and reads its output. The run fails when the tool reports a failure
 * or ends with an exit code other than 0.
 */
public abstract class BsonRestoreTask extends ImportTask {

	/** The restore options chosen on the import page (e.g. --drop, --writeConcern={w:0}). */
	private List<Option> options = new ArrayList<>();

	/** What the last run reported. */
	private transient RestoreLog log;

	protected BsonRestoreTask(String name) {
		super(name);
	}

	public List<Option> getOptions() {
		// When the field is null, a new empty list is returned each time, so adding to that result
		// does not store anything.
		return options == null ? new ArrayList<>() : options;
	}

	public void setOptions(List<Option> options) {
		// The list is copied, so later changes to the caller's list do not affect the task. A null
		// argument throws.
		this.options = new ArrayList<>(options);
	}

	/** The output of the last run, or null. */
	public RestoreLog getLog() {
		return log;
	}

	/** The restore tool: mongorestore in the folder {@code mongoclient.tools} names, else on the PATH. */
	public static String restoreTool() {
		String tools = System.getProperty("mongoclient.tools", "");
		// With mongoclient.tools set to /opt/tools, the command starts with
		// /opt/tools/mongorestore.
		return tools.isBlank() ? "mongorestore" : new File(tools, "mongorestore").getPath();
	}

	/** The tool's arguments after the connection and the options: the source and its naming. */
	protected abstract List<String> sourceArguments();

	@Override
	protected void execute() throws Exception {
		// The source arguments are built first, so an invalid source fails before the target
		// connection is opened.
		List<String> source = sourceArguments();
		Connection2 target = openTarget();
		List<String> command = new ArrayList<>();
		command.add(restoreTool());
		command.add("--uri=" + target.getConnectionInfo().getUri(true));
		getOptions().forEach(option -> command.add(option.toString()));
		command.addAll(source);
		// Merging stderr into stdout lets one reader drain all output. Reading to the end before
		// waitFor keeps the tool from blocking on a full pipe.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		RestoreLog output = new RestoreLog();
		// The log is set before reading, so getLog shows partial output while the tool is still
		// running.
		log = output;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				Logger.info("{}: {}", getName(), line);
				output.accept(line);
			}
		}
		int exit = process.waitFor();
		// A failure the tool reported takes precedence over its exit code as the error message.
		if (output.getFailure() != null) {
			throw new IllegalStateException(output.getFailure());
		} else if (exit != 0) {
			throw new IllegalStateException("The restore tool ended with exit code " + exit);
		}
		Logger.info("Task {} restored {} documents ({} failed)", getName(), output.getRestored(), output.getFailed());
	}
}
