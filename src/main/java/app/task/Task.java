/*
 * Holds what every saved task shares around the work subclasses put in execute: identity, tree
 * placement, schedule and the outcome of the last run. run blocks overlapping runs and checks that
 * the task's feature is enabled. It then calls execute and records when the run ended and any
 * error. Copies go through TaskRegistry's XML form, so a copy keeps the id and equals the
 * original, because equality and hash code use the id only.
 */
package app.task;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

import app.task.ui.AppAction;

/**
 * A saved task: an id, a name, an optional {@link Schedule}, and the work it does
 * ({@link #execute()}). Subclasses hold the settings of their kind of task (export, import,
 * data masking...). {@link #run()} does the work and records when and how the last run ended.
 * Tasks are kept by {@link TaskRegistry} and run on schedule by {@code t3.task.TaskLauncher}.
 */
public abstract class Task implements TaskData {

	/**
	 * Random for each new task; setId and regenerateId replace it.
	 */
	private UUID id = UUID.randomUUID();

	private String name;

	/** The folder of the tasks tree the task sits in, or null at the top. */
	private UUID parentId;

	private Schedule schedule;

	private Instant lastRun;

	private String lastError;

	/**
	 * Transient, so it is not part of the stored state, and volatile, so isRunning sees changes
	 * made by the running thread.
	 */
	private transient volatile boolean running;

	protected Task(String name) {
		this.name = name;
	}

	/** Does the task's work. */
	protected abstract void execute() throws Exception;

	/** The kind of task; decides which tab opens it ({@code OpenItemTabs.openItem}). */
	public abstract AppAction getType();

	public UUID getId() {
		return id;
	}

	/** Gives the task the id of the saved task it replaces (saving a tab's task over its old version). */
	public void setId(UUID id) {
		// Changes hashCode, so a task must not get a new id while it sits in a hash-based
		// collection.
		this.id = id;
	}

	/** Gives the task a fresh id, e.g. for a copy, which has not run yet. */
	public void regenerateId() {
		// Only the id and run history change; the schedule stays.
		id = UUID.randomUUID();
		lastRun = null;
		lastError = null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The folder of the tasks tree the task sits in, or null at the top. */
	public UUID getParentId() {
		return parentId;
	}

	public void setParentId(UUID parentId) {
		this.parentId = parentId;
	}

	/**
	 * A copy of the task as saved in the {@link TaskRegistry} under this task's id, or this task
	 * when it is not saved (yet). Tabs are built from it so they show the saved settings.
	 */
	public Task getPersistentTask() {
		Task saved = TaskRegistry.getInstance().find(id, null);
		return saved != null ? saved.copyTask() : this;
	}

	/**
	 * A deep copy with the same id, name and settings, made the way the registry stores tasks
	 * (XStream). Changing the copy leaves this task as it is. Subclasses may narrow the return
	 * type: {@code return (MyTask) super.copyTask();}.
	 */
	public Task copyTask() {
		try {
			// A round trip through the registry's XML text in UTF-8; an IOException becomes an
			// IllegalStateException.
			return TaskRegistry.fromXml(new ByteArrayInputStream(TaskRegistry.toXml(this).getBytes(StandardCharsets.UTF_8)));
		} catch (IOException e) {
			throw new IllegalStateException("Could not copy the task " + name, e);
		}
	}

	/** Takes the schedule and the last run of the saved task (see {@link TaskRegistry#save(Task)}). */
	void keepStateOf(Task saved) {
		// Name, folder and settings stay as they are in this task.
		schedule = saved.schedule;
		lastRun = saved.lastRun;
		lastError = saved.lastError;
	}

	public Schedule getSchedule() {
		return schedule;
	}

	public void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}

	public boolean isRunning() {
		return running;
	}

	/** True for entries that group tasks rather than do work; plain tasks are not. */
	public boolean isFolder() {
		return false;
	}

	/** True for folders shown as tree nodes; plain tasks are not. */
	public boolean isTreeFolder() {
		return false;
	}

	public boolean hasChildren() {
		return false;
	}

	/** When the task last ran, or null. */
	public Instant getLastRun() {
		return lastRun;
	}

	/** The error of the last run, or null when it succeeded or never ran. */
	public String getLastError() {
		return lastError;
	}

	/**
	 * Runs the task on the calling thread, unless it is running already.
	 *
	 * @return true when the run succeeded
	 */
	public boolean run() {
		// Check and set sit in one synchronized block so two threads cannot both start; the second
		// caller gets false at once.
		synchronized (this) {
			if (running) {
				return false;
			}
			running = true;
		}
		try {
			// A saved or scheduled run needs the same licensed feature as the tab that runs it.
			app.utils.Feature feature = getType() == null ? null : getType().getAppFeature();
			// The check is inside the try, so a disabled feature counts as a failed run with
			// lastError set.
			if (feature != null && !app.utils.FeatureFlags2.isEnabled(feature)) {
				throw new IllegalStateException(getType().getDescription() + " is not enabled in this edition.");
			}
			execute();
			lastError = null;
			return true;
		} catch (Exception e) {
			// Falls back to the exception's simple class name when it has no message.
			lastError = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
			org.pmw.tinylog.Logger.error(e, "Task {} failed", name);
			return false;
		} finally {
			// Runs after success or failure, so lastRun is always set and running always cleared.
			lastRun = Instant.now();
			running = false;
		}
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Task && ((Task) other).id.equals(id);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id);
	}

	@Override
	public String toString() {
		return name;
	}
}
