/*
 * Runs each change to a database's stored functions on its own worker thread and reports back
 * through callbacks posted to the UI display. Both public methods hand their work to run, which
 * starts the optional progress task, performs the work, completes or fails the task, then queues
 * onDone with the result or onError with the exception. After a change the connection's cached
 * view of that database is invalidated.
 */
package app.eldanex.gui;

import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import app.utils.connman.Connection2;
import t3.utils.tasks.ProgressTask;

/**
 * Changes the stored JavaScript functions of a database (its {@code system.js} collection) off
 * the UI thread. The callbacks run on the UI thread.
 */
public class FunctionService {

	/**
	 * Renames a function: its document is stored again under the new name and the old one removed.
	 * {@code onDone} is told whether a function of the old name existed; a name already taken
	 * fails the rename.
	 */
	public void renameFunction(Connection2 connection, String database, String name, String newName, ProgressTask task,
			Consumer<Boolean> onDone, Consumer<Throwable> onError) {
		run("rename function " + name, task, () -> {
			MongoCollection<Document> functions = functions(connection, database);
			// Checked before the old name is looked up, so a taken name fails even when the old
			// function is missing; the exception reaches onError.
			if (functions.find(Filters.eq("_id", newName)).first() != null) {
				throw new IllegalArgumentException("A function named \"" + newName + "\" exists already.");
			}
			Document function = functions.find(Filters.eq("_id", name)).first();
			if (function == null) {
				return Boolean.FALSE;
			}
			function.put("_id", newName);
			// Inserted before the old document is deleted, so a failure between the two steps
			// leaves both copies rather than none.
			functions.insertOne(function);
			functions.deleteOne(Filters.eq("_id", name));
			// Reached only after a change; a missing old function returns false and invalidates
			// nothing.
			connection.invalidate(database);
			return Boolean.TRUE;
		}, onDone, onError);
	}

	/** Removes the named functions; {@code onDone} runs once all are removed. */
	public void removeFunctions(Connection2 connection, String database, List<String> names, Runnable onDone,
			Consumer<Throwable> onError) {
		// Copied on the calling thread, so later changes to the caller's list do not affect the
		// worker.
		List<String> toRemove = List.copyOf(names);
		run("remove functions", null, () -> {
			functions(connection, database).deleteMany(Filters.in("_id", toRemove));
			connection.invalidate(database);
			return null;
		}, result -> onDone.run(), onError);
	}

	private static MongoCollection<Document> functions(Connection2 connection, String database) {
		return connection.getClient().getDatabase(database).getCollection("system.js");
	}

	private interface Work<T> {
		T call() throws Exception;
	}

	private static <T> void run(String threadName, ProgressTask task, Work<T> work, Consumer<T> onDone,
			Consumer<Throwable> onError) {
		// Taken here, on the calling thread; from a non-UI thread getCurrent is null, so the
		// default display is used instead.
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		Thread thread = new Thread(() -> {
			if (task != null) {
				task.start();
			}
			try {
				T result = work.call();
				if (task != null) {
					task.complete();
				}
				// The task is completed before the callback is queued, so onDone runs later, on
				// the UI thread, after the progress shows done.
				display.asyncExec(() -> onDone.accept(result));
			} catch (Exception e) {
				if (task != null) {
					task.fail(e.getMessage(), e);
				}
				display.asyncExec(() -> onError.accept(e));
			}
		}, threadName);
		// Daemon, so a change still running does not keep the program from exiting.
		thread.setDaemon(true);
		thread.start();
	}
}
