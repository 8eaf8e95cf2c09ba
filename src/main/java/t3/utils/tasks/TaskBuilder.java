/*
 * Collects the settings for a new ProgressTask through chained setters and turns them into a task
 * in build. build hands the whole builder to the manager's createTask; the label, output file and
 * success and error callbacks are private and are applied by build itself. The defaults are an
 * empty title, no description, no options, an unknown total, cancellable, and no cancel
 * propagation in either direction.
 */
package t3.utils.tasks;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.viewers.StyledString;

import app.utils.docsview.TaskOwner;

/**
 * Describes a new {@link ProgressTask} step by step; {@link #build()} registers it with its
 * {@link TaskManager}. Tasks are cancellable unless told otherwise.
 */
public class TaskBuilder {

	private final TaskManager manager;

	ProgressTask parent;
	String title = "";
	List<StyledString> description = new ArrayList<>();
	TaskOwner owner;
	Set<ProgressOption> options = EnumSet.noneOf(ProgressOption.class);
	int totalWork = 0;
	boolean cancellable = true;
	boolean cancelsParent = false;
	boolean failsChildrenOnCancel = false;
	Consumer<ProgressTask> doneCallback;
	Duration timeout;

	private StyledString label;
	private Path outputFile;
	private Function<String, ?> onSuccess;
	private Consumer<Throwable> onError;

	TaskBuilder(TaskManager manager) {
		this.manager = manager;
	}

	/** The task this one is a step of; it lists the new task among its children. */
	public TaskBuilder parent(ProgressTask parent) {
		this.parent = parent;
		return this;
	}

	public TaskBuilder title(String title) {
		this.title = title == null ? "" : title;
		return this;
	}

	/** One line of description. */
	public TaskBuilder description(String description) {
		// Replaces any earlier description rather than adding to it; null leaves no lines.
		this.description = new ArrayList<>();
		if (description != null) {
			this.description.add(new StyledString(description));
		}
		return this;
	}

	/** Description lines shown under the title. */
	public TaskBuilder descriptions(StyledString... lines) {
		// Copies the array into a new list, so later changes to the array have no effect.
		this.description = new ArrayList<>(Arrays.asList(lines));
		return this;
	}

	public TaskBuilder owner(TaskOwner owner) {
		this.owner = owner;
		return this;
	}

	public TaskBuilder options(ProgressOption... options) {
		// EnumSet.copyOf on a list throws when the list is empty, so having no options is handled
		// on its own; duplicate options collapse into one.
		this.options = options.length == 0 ? EnumSet.noneOf(ProgressOption.class) : EnumSet.copyOf(Arrays.asList(options));
		return this;
	}

	/** The amount of work that makes the task complete, e.g. a document count; 0 if unknown. */
	public TaskBuilder totalWork(int totalWork) {
		this.totalWork = totalWork;
		return this;
	}

	public TaskBuilder cancellable(boolean cancellable) {
		this.cancellable = cancellable;
		return this;
	}

	/** Cancelling this task cancels its parent as well. */
	public TaskBuilder cancelsParent(boolean cancelsParent) {
		this.cancelsParent = cancelsParent;
		return this;
	}

	/** Cancelling one child fails this task's other running children. */
	public TaskBuilder failsChildrenOnCancel(boolean failsChildrenOnCancel) {
		this.failsChildrenOnCancel = failsChildrenOnCancel;
		return this;
	}

	/** Called once when the task has finished, whether done or failed. */
	public TaskBuilder onDone(Consumer<ProgressTask> doneCallback) {
		this.doneCallback = doneCallback;
		return this;
	}

	/** Called with the task's closing message when it completes. */
	public TaskBuilder onSuccess(Function<String, ?> onSuccess) {
		// The value the function returns is ignored.
		this.onSuccess = onSuccess;
		return this;
	}

	/** Called with the error when the task fails. */
	public TaskBuilder onError(Consumer<Throwable> onError) {
		this.onError = onError;
		return this;
	}

	/** The task fails when it runs longer than this. */
	public TaskBuilder timeout(Duration timeout) {
		this.timeout = timeout;
		return this;
	}

	/** A short styled label shown for the task (e.g. "a → b" for a copy step). */
	public TaskBuilder label(StyledString label) {
		this.label = label;
		return this;
	}

	/** The file the task writes, offered by "Reveal in file explorer". */
	public TaskBuilder outputFile(Path outputFile) {
		this.outputFile = outputFile;
		return this;
	}

	/** Creates the task, registers it with the manager and reports it to the listeners. */
	public ProgressTask build() {
		// Captured in locals because the doneCallback field is overwritten just below, and the new
		// lambda must still call the original callback.
		Consumer<ProgressTask> userCallback = doneCallback;
		Function<String, ?> success = onSuccess;
		Consumer<Throwable> error = onError;
		if (success != null || error != null) {
			// Runs any onDone callback first, then onSuccess with the closing message for a DONE
			// task, otherwise onError with the task's error, which may be null.
			doneCallback = task -> {
				if (userCallback != null) {
					userCallback.accept(task);
				}
				if (task.getState() == TaskState.DONE) {
					if (success != null) {
						success.apply(task.getMessage());
					}
				} else if (error != null) {
					error.accept(task.getError());
				}
			};
		}
		// The manager builds the task from this builder's fields, so the combined callback must
		// already be in place.
		ProgressTask task = manager.createTask(this);
		if (label != null) {
			// Set after creation through the task's setter, which notifies the manager once more.
			task.setLabel(label);
		}
		if (outputFile != null) {
			task.setOutputFile(outputFile);
		}
		return task;
	}
}
