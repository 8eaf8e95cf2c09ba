/*
 * Keeps the saved tasks in memory, keyed by id in read order, and mirrors each one as an XML file
 * named after its id. load() replaces the whole map from the folder. save, rename and delete
 * change the map and the file together, then call the listeners. The task map, the per-file
 * modification times and the rescanner share one lock, while file reading and the listeners run
 * outside it. start() adds a daemon thread that lists the folder and calls load() only when the
 * files or their times differ from those last read or written here.
 */
package app.task;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import app.utils.AppPaths;

/**
 * The saved tasks. Each task is one XML file named after its id in the {@value #FOLDER} folder of
 * the settings folder. {@link #load()} reads the folder; changes through this registry are
 * written at once. After {@link #start()} the folder is re-read every
 * {@value #RESCAN_SECONDS} seconds, so tasks written by another instance of the program show up.
 * Listeners hear of every change.
 */
public final class TaskRegistry {

	/** The folder under the settings folder that holds the tasks. */
	public static final String FOLDER = "tasks";

	/**
	 * Serves as both the first delay and the gap between the end of one rescan and the start of
	 * the next.
	 */
	static final long RESCAN_SECONDS = 30;

	private static final String SUFFIX = ".xml";

	/**
	 * Uses the settings folder; the package-private constructor takes another folder, so a
	 * registry can be pointed elsewhere.
	 */
	private static final TaskRegistry INSTANCE = new TaskRegistry(null);

	/**
	 * Guards tasks, readTimes and rescanner, and is never held while listeners run.
	 */
	private final Object lock = new Object();

	private final Path folderOverride;

	/**
	 * Insertion-ordered: after a load the order is file-name order, a newly saved id goes to the
	 * end, and a re-saved task keeps its place.
	 */
	private final Map<UUID, Task> tasks = new LinkedHashMap<>();

	/**
	 * Holds the modification time of each file this registry last read or wrote; rescans compare
	 * the folder against it.
	 */
	private final Map<Path, FileTime> readTimes = new HashMap<>();

	private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

	/**
	 * Null while not started; it is set and cleared under the lock.
	 */
	private ScheduledExecutorService rescanner;

	TaskRegistry(Path folder) {
		this.folderOverride = folder;
	}

	public static TaskRegistry getInstance() {
		return INSTANCE;
	}

	/** Same as {@link #getInstance()}. */
	public static TaskRegistry getDefault() {
		return INSTANCE;
	}

	/** The folder the tasks are kept in. */
	public Path getFolder() {
		return folderOverride != null ? folderOverride : AppPaths.resolve(FOLDER);
	}

	/** Reads every task in the folder, replacing what was read before. */
	public void load() {
		// Files are read before taking the lock, so slow disk work does not block finds and saves;
		// only the swap at the end is locked.
		Path folder = getFolder();
		Map<UUID, Task> read = new LinkedHashMap<>();
		Map<Path, FileTime> times = new HashMap<>();
		if (Files.isDirectory(folder)) {
			try (Stream<Path> files = Files.list(folder)) {
				// Sorting by path gives file-name order. A file that fails to parse is left out of
				// both maps. When two files hold the same id, the later one wins.
				files.filter(f -> f.getFileName().toString().endsWith(SUFFIX)).sorted().forEach(file -> {
					Task task = readTask(file);
					if (task != null) {
						read.put(task.getId(), task);
						times.put(file, modified(file));
					}
				});
			} catch (IOException e) {
				Logger.error(e, "Could not read the tasks in {}", folder);
			}
		}
		synchronized (lock) {
			// Tasks running now stay the same objects, so their state is not lost.
			read.replaceAll((id, task) -> {
				Task current = tasks.get(id);
				// Example: if a task is running while its file changes, the running object stays
				// and the newly read version is dropped.
				return current != null && current.isRunning() ? current : task;
			});
			tasks.clear();
			tasks.putAll(read);
			// Times are replaced with those just read, so the next rescan sees no change unless
			// the folder changes again.
			readTimes.clear();
			readTimes.putAll(times);
		}
		// Listeners fire even when the reload changed nothing.
		fireChanged();
	}

	/** Starts re-reading the folder periodically. */
	public void start() {
		synchronized (lock) {
			// A second call does nothing; after stop() the registry can be started again.
			if (rescanner != null) {
				return;
			}
			rescanner = Executors.newSingleThreadScheduledExecutor(r -> {
				Thread thread = new Thread(r, "TaskRegistryRescan");
				// A daemon thread does not keep the JVM alive at exit.
				thread.setDaemon(true);
				return thread;
			});
			// With a fixed delay, a slow load pushes the next rescan back instead of overlapping
			// it.
			rescanner.scheduleWithFixedDelay(this::rescanIfChanged, RESCAN_SECONDS, RESCAN_SECONDS, TimeUnit.SECONDS);
		}
	}

	public void stop() {
		synchronized (lock) {
			if (rescanner != null) {
				// Interrupts a rescan in progress; clearing the field lets start() create a new
				// executor.
				rescanner.shutdownNow();
				rescanner = null;
			}
		}
	}

	/** All tasks, in the order they were read or added. */
	public List<Task> getTasks() {
		synchronized (lock) {
			// Returns a snapshot list: later registry changes do not alter it, but its elements
			// are the registry's own task objects.
			return new ArrayList<>(tasks.values());
		}
	}

	/**
	 * Finds a task by id, or, when no task has that id, by name.
	 *
	 * @return the task, or null
	 */
	public Task find(UUID id, String name) {
		synchronized (lock) {
			// The id wins even if another task has the name. The name is tried only when the id is
			// null or unknown, and the first match in map order is returned, so a duplicate name
			// resolves to the earliest task.
			if (id != null && tasks.containsKey(id)) {
				return tasks.get(id);
			}
			if (name != null) {
				for (Task task : tasks.values()) {
					if (name.equals(task.getName())) {
						return task;
					}
				}
			}
			return null;
		}
	}

	/** Adds or replaces a task and writes it. */
	public void save(Task task) throws IOException {
		// The file name comes from the id alone, so a rename never moves the file.
		Path file = fileOf(task);
		// One save at a time: two saves of a task at once (a run's outcome, a tab's Save) would share its temporary file.
		synchronized (lock) {
			Task saved = tasks.get(task.getId());
			// A tab saves its own copy: the schedule and last run stay as the tasks tab (which saves the registry's task) left them.
			if (saved != null && saved != task) {
				task.keepStateOf(saved);
			}
			// The file is written before the map changes, so if writing throws, the registry keeps
			// the previous version.
			write(task, file);
			// A copy: the caller's later edits (an open tab's) stay out of the registry until saved.
			tasks.put(task.getId(), task.copyTask());
			// Recording the new time stops the next rescan from treating this write as a foreign
			// change and reloading.
			readTimes.put(file, modified(file));
		}
		fireChanged();
	}

	/** Same as {@link #save(Task)}. */
	public void add(Task task) throws IOException {
		save(task);
	}

	/** Renames a task and writes it. */
	public void rename(Task task, String newName) throws IOException {
		if (task == null) {
			return;
		}
		String oldName = task.getName();
		task.setName(newName);
		// On failure the old name is restored; save changes the map only after the file is
		// written, so the registry is untouched too.
		try {
			save(task);
		} catch (IOException | RuntimeException e) {
			task.setName(oldName);
			throw e;
		}
	}

	/** Removes a task and deletes its file. */
	public void delete(Task task) throws IOException {
		if (task == null) {
			return;
		}
		// A running task cannot be deleted; the caller gets an IOException and nothing is removed.
		if (task.isRunning()) {
			throw new IOException("The task \"" + task.getName() + "\" is running");
		}
		Path file = fileOf(task);
		// The file goes first, so if deleting it throws, the task stays registered. A missing file
		// is not an error.
		Files.deleteIfExists(file);
		synchronized (lock) {
			tasks.remove(task.getId());
			readTimes.remove(file);
		}
		fireChanged();
	}

	/** Called after every change, on the thread that made it. */
	public void addListener(Runnable listener) {
		// Null is ignored; the same listener added twice runs twice.
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public void removeListener(Runnable listener) {
		listeners.remove(listener);
	}

	/**
	 * Runs on the rescan thread, so any resulting load and its listeners run there too.
	 */
	private void rescanIfChanged() {
		Path folder = getFolder();
		if (!Files.isDirectory(folder)) {
			return;
		}
		Map<Path, FileTime> current = new HashMap<>();
		try (Stream<Path> files = Files.list(folder)) {
			// Only names and times are gathered here; files are parsed only when something
			// differs.
			files.filter(f -> f.getFileName().toString().endsWith(SUFFIX)).forEach(f -> current.put(f, modified(f)));
		} catch (IOException e) {
			Logger.warn(e, "Could not list the tasks in {}", folder);
			return;
		}
		boolean changed;
		synchronized (lock) {
			// Map equality catches added, removed and re-modified files alike. Example: a new file
			// written by another instance adds a key, the maps differ, and everything is reloaded.
			changed = !current.equals(readTimes);
		}
		if (changed) {
			load();
		}
	}

	private Path fileOf(Task task) {
		// Gives "<id>.xml" in the current folder.
		return getFolder().resolve(task.getId() + SUFFIX);
	}

	private void write(Task task, Path file) throws IOException {
		Files.createDirectories(file.getParent());
		// The temporary name ends in .tmp, not .xml, so loads and rescans never pick it up.
		Path temp = file.resolveSibling(file.getFileName() + ".tmp");
		try (OutputStream out = Files.newOutputStream(temp)) {
			out.write(xstream().toXML(task).getBytes(StandardCharsets.UTF_8));
		}
		// An atomic replace means a reader sees either the old file or the new one, never a partly
		// written one. Where the file system cannot move atomically, the move throws and the save
		// fails.
		Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	private Task readTask(Path file) {
		try (InputStream in = Files.newInputStream(file)) {
			Object read = xstream().fromXML(in);
			if (read instanceof Task) {
				return (Task) read;
			}
			Logger.warn("{} holds no task", file);
		} catch (IOException | RuntimeException e) {
			Logger.error(e, "Could not read the task {}", file);
		}
		return null;
	}

	private static FileTime modified(Path file) {
		try {
			return Files.getLastModifiedTime(file);
		} catch (IOException e) {
			// An unreadable time becomes the epoch, which still compares equal to itself on the
			// next rescan.
			return FileTime.fromMillis(0);
		}
	}

	private void fireChanged() {
		for (Runnable listener : listeners) {
			// Each listener runs in its own try, so one failing listener does not stop the rest;
			// Errors still propagate.
			try {
				listener.run();
			} catch (RuntimeException e) {
				Logger.error(e, "Task registry listener failed");
			}
		}
	}

	/** The task as the XML a task file holds. */
	public static String toXml(Task task) {
		return xstream().toXML(task);
	}

	/**
	 * Reads a task from the XML of a task file.
	 *
	 * @throws IOException when the XML holds no task
	 */
	public static Task fromXml(InputStream in) throws IOException {
		Object read;
		try {
			read = xstream().fromXML(in);
		} catch (RuntimeException e) {
			// Parse errors become IOException, so callers handle a bad file with one catch.
			throw new IOException("Not a task file", e);
		}
		if (read instanceof Task) {
			return (Task) read;
		}
		throw new IOException("Not a task file");
	}

	/** Task files hold the program's own types and plain data only. */
	private static XStream xstream() {
		// A fresh instance is made per call. Only the listed wildcards are allowed: "**" includes
		// subpackages, while "java.lang.*" covers only that package's own classes. Any other type
		// is refused while parsing.
		XStream xstream = new XStream(new DomDriver("UTF-8"));
		xstream.allowTypesByWildcard(new String[] { "app.**", "t3.**", "eldanex.**", "java.util.**", "java.time.**", "java.lang.*", "org.bson.**" });
		return xstream;
	}
}
