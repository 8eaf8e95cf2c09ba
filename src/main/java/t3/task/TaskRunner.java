/*
 * Background helpers of the data masking tab. loadItem reads up to 100 documents of a collection
 * on its own thread and passes them to a callback. runMasking runs copies of the chosen units on a
 * named thread and counts active runs in a shared counter. It reports through the window's
 * progress task, then, on the SWT thread, writes each unit's result back to the original units,
 * notifies the job and tells the user.
 */
package t3.task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import org.bson.Document;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import app.utils.connman.Connection2;
import app.utils.gui.dialogs.MessageBoxes;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingItem;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingJob;
import t3.utils.sqlexport.session.ExportSession;
import t3.utils.swt.SwtUtils;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskManager;

/**
 * Runs the background work of the data masking tab: sampling a collection to learn its fields,
 * and running masking jobs as progress tasks of the window.
 */
public final class TaskRunner {

	/** Documents read to learn the fields of a collection. */
	private static final int SAMPLE_SIZE = 100;

	/**
	 * Raised before a masking thread starts and lowered in its finally block, so isRunning is true
	 * from the call of runMasking until the run ends, whether it succeeds or not.
	 */
	private static final AtomicInteger running = new AtomicInteger();

	private TaskRunner() {
	}

	/** True while a masking run started here is in progress. */
	public static boolean isRunning() {
		return running.get() > 0;
	}

	/** Brings the window that shows the running job to the front. */
	public static void bringToFront(Shell shell) {
		if (shell != null && !shell.isDisposed()) {
			shell.forceActive();
		}
	}

	/**
	 * Reads a sample of the collection in the background and hands what it learned (and the
	 * sampled documents) to the callback, on the background thread.
	 *
	 * @param owner the component asking, named in the log
	 */
	public static void loadItem(Object owner, Connection2 connection, String database, String collection,
			BiConsumer<ExportSession, List> callback) {
		new NamedThread(() -> {
			try {
				List<Document> sample = new ArrayList<>();
				connection.getMongoDatabase(database).getCollection(collection).find().limit(SAMPLE_SIZE).into(sample);
				callback.accept(new ExportSession(database, collection, sample), sample);
			} catch (RuntimeException e) {
				Logger.warn(e, "{}: could not read the fields of {}.{}", owner.getClass().getSimpleName(), database, collection);
			}
		}, "Load fields " + database + "." + collection).start();
	}

	/**
	 * Runs the units of the job as a progress task; failures are reported to the user.
	 *
	 * @param quiet true to skip the message when the run succeeded
	 */
	public static void runMasking(Shell shell, TaskManager progressManager, MaskingJob job, List<MaskingItem> units, boolean quiet) {
		MaskingJob copy = job.copy();
		List<MaskingItem> toRun = new ArrayList<>();
		for (MaskingItem unit : units) {
			// Each unit is matched to the same position in the copied job, so the run changes only
			// the copies; a unit not found in the job is copied on its own.
			int index = job.getUnits().indexOf(unit);
			toRun.add(index >= 0 ? copy.getUnits().get(index) : unit.copy());
		}
		ProgressTask progress = progressManager == null ? null
				: progressManager.newBuilder().title("Data masking").cancellable(true).build();
		running.incrementAndGet();
		job.fireJobStarted();
		new NamedThread(() -> {
			Throwable error = null;
			long written = 0;
			if (progress != null) {
				progress.start();
			}
			try {
				// The cancel check answers true only when there is a progress task and the user
				// cancelled it.
				written = copy.run(toRun, () -> progress != null && progress.isCancelled());
			} catch (Exception e) {
				error = e;
				Logger.warn(e, "Data masking failed");
			} finally {
				running.decrementAndGet();
			}
			if (progress != null) {
				if (error == null) {
					progress.complete("Masked " + written + " document(s)");
				} else {
					progress.fail(String.valueOf(error.getMessage()), error);
				}
			}
			// Effectively final copies, needed by the lambda below.
			Throwable failure = error;
			long count = written;
			SwtUtils.runAsync(() -> {
				for (int i = 0; i < toRun.size(); i++) {
					// Results go back by position: units.get(i) receives the result of
					// toRun.get(i), and a unit left without a result after a failure gets "Failed:
					// " and the error message.
					units.get(i).setLastResult(failure != null && toRun.get(i).getLastResult() == null
							? "Failed: " + failure.getMessage() : toRun.get(i).getLastResult());
				}
				job.fireJobFinished(failure);
				// With no shell, or a disposed one, the units and listeners are still updated but
				// no message is shown.
				if (shell == null || shell.isDisposed()) {
					return;
				}
				if (failure != null) {
					MessageBoxes.showErrorWithCause(shell, "Error during data masking", String.valueOf(failure.getMessage()), failure);
				} else if (!quiet) {
					MessageBoxes.showInfo(shell, "Data masking", "Masked and copied " + count + " document(s).");
				}
			});
		}, "Data masking").start();
	}
}
