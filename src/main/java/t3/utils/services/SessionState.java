/*
 * Keeps the saved component states in memory as string-keyed maps. They are filled from an XML
 * file through XStream at load, refreshed from the registered suppliers, and written back through
 * a temporary file. One lock guards the states, the providers and the timer fields; suppliers and
 * file I/O run outside it. The process-wide instance starts with a null folder, so reads and
 * writes do nothing until load replaces it.
 */
package t3.utils.services;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import t3.utils.state.ComponentState;

/**
 * The saved state of the last session (window layout, open tabs, tree state...), kept as one
 * entry per top-level component under its key (e.g. "AppWindow", "OpenConnectionsTree"). Each
 * entry is a plain map as written by {@link ComponentState#toMap()}, which
 * {@code StatefulComponent.restore(Class, Map, ArgumentMap)} turns back into a component.
 * <p>
 * {@link #load(Path)} reads the state folder once at start-up; {@link #start()} then saves the
 * state every minute from the registered providers, and {@link #stop()} saves it a last time
 * when the program ends. The file is written to a temporary file first and then moved in place,
 * so an interrupted write leaves the previous session intact.
 */
public final class SessionState {

	/** The file in the state folder holding the session. */
	public static final String STATE_FILE = "session.xml";

	/** Seconds between automatic saves once {@link #start()} was called. */
	private static final long SAVE_INTERVAL_SECONDS = 60;

	/**
	 * Before load, this folder-less instance accepts states and providers, but read and write
	 * return at once, so nothing reaches disk.
	 */
	private static volatile SessionState instance = new SessionState(null);

	/**
	 * Guards states, providers, saver and saveTask. restoreError is set only inside load, before
	 * the instance is published.
	 */
	private final Object lock = new Object();

	private final Path folder;

	/**
	 * Insertion order keeps the XML entries in the order the components were first stored;
	 * replacing a key keeps its position.
	 */
	private final Map<String, Map<String, Object>> states = new LinkedHashMap<>();

	private final Map<String, Supplier<?>> providers = new LinkedHashMap<>();

	private boolean restoreError;

	private ScheduledExecutorService saver;

	private ScheduledFuture<?> saveTask;

	private SessionState(Path folder) {
		this.folder = folder;
	}

	/**
	 * Reads the saved session from the state folder and makes it the current instance. A missing
	 * file is an empty session; an unreadable one is an empty session with
	 * {@link #hasRestoreError()} set.
	 */
	public static SessionState load(Path stateFolder) {
		SessionState state = new SessionState(stateFolder);
		state.read();
		// The instance is published only after read has finished, so getInstance never returns a
		// half-loaded session.
		instance = state;
		return state;
	}

	public static SessionState getInstance() {
		return instance;
	}

	/** True when the saved session existed but could not be read. */
	public boolean hasRestoreError() {
		return restoreError;
	}

	/** The folder the session is saved in, or null before {@link #load(Path)}. */
	public Path getFolder() {
		return folder;
	}

	/** The saved state of a component as a map, or null when none was saved. */
	public Map<String, Object> getState(String key) {
		synchronized (lock) {
			Map<String, Object> state = states.get(key);
			// Returns a shallow copy: callers may change the top-level map without touching the
			// stored one, but nested lists and maps are still shared.
			return state == null ? null : new LinkedHashMap<>(state);
		}
	}

	public boolean hasState(String key) {
		synchronized (lock) {
			return states.containsKey(key);
		}
	}

	/** Stores the state of a component; null removes it. */
	public void putState(String key, ComponentState state) {
		putState(key, state == null ? null : state.toMap());
	}

	/** Stores the state of a component given as a map; null removes it. */
	public void putState(String key, Map<String, Object> state) {
		synchronized (lock) {
			if (state == null) {
				states.remove(key);
			} else {
				// Keys become strings and nested collections are copied, so a caller's later
				// changes to its own map do not alter what is saved.
				states.put(key, toStringKeys(state));
			}
		}
	}

	public void removeState(String key) {
		putState(key, (Map<String, Object>) null);
	}

	/**
	 * Registers a component whose state is taken from the supplier at every save. The supplier
	 * may return a {@link ComponentState}, a map, or null to leave the last saved state in place.
	 * Suppliers are called on the thread that saves; ones that touch widgets must hand the work to
	 * the UI thread themselves.
	 */
	public void register(String key, Supplier<?> provider) {
		synchronized (lock) {
			if (provider == null) {
				providers.remove(key);
			} else {
				providers.put(key, provider);
			}
		}
	}

	public void unregister(String key) {
		register(key, null);
	}

	/** Forgets the restored session, e.g. when the user chose not to restore it. */
	public void clear() {
		synchronized (lock) {
			states.clear();
		}
	}

	/** Starts saving the session periodically. Calling it twice has no further effect. */
	public void start() {
		synchronized (lock) {
			if (saver != null) {
				return;
			}
			saver = Executors.newSingleThreadScheduledExecutor(r -> {
				Thread thread = new Thread(r, "SessionStateSaver");
				thread.setDaemon(true);
				return thread;
			});
			// The first save comes one full interval after start. With a fixed delay, a slow save
			// pushes the next one back instead of overlapping it.
			saveTask = saver.scheduleWithFixedDelay(this::save, SAVE_INTERVAL_SECONDS, SAVE_INTERVAL_SECONDS, TimeUnit.SECONDS);
		}
	}

	/** Stops the periodic saves and saves the session a last time. */
	public void stop() {
		ScheduledExecutorService running;
		synchronized (lock) {
			// The executor is taken out under the lock and shut down outside it. cancel(false)
			// lets a save already in progress finish.
			running = saver;
			saver = null;
			if (saveTask != null) {
				saveTask.cancel(false);
				saveTask = null;
			}
		}
		if (running != null) {
			running.shutdown();
		}
		// The final save runs on the calling thread even if start was never called.
		save();
	}

	public boolean isStarted() {
		synchronized (lock) {
			return saver != null;
		}
	}

	/** Collects the states of the registered providers and writes the session file. */
	public void save() {
		Map<String, Supplier<?>> current;
		synchronized (lock) {
			// The providers are copied so suppliers run without holding the lock. A supplier that
			// registers or unregisters during a save affects only the next save.
			current = new LinkedHashMap<>(providers);
		}
		current.forEach((key, provider) -> {
			try {
				Object value = provider.get();
				// A return value of any other type, null included, keeps the state from the
				// previous save.
				if (value instanceof ComponentState) {
					putState(key, (ComponentState) value);
				} else if (value instanceof Map) {
					// putState applies toStringKeys again, which gives the same result on keys
					// that are already strings.
					putState(key, toStringKeys((Map<?, ?>) value));
				}
			} catch (RuntimeException e) {
				Logger.warn(e, "Could not take the session state of {}", key);
			}
		});
		// The file is written even when no provider is registered, saving the restored states and
		// any stored directly.
		write();
	}

	private void read() {
		if (folder == null) {
			return;
		}
		Path file = folder.resolve(STATE_FILE);
		// A missing file, or a directory in its place, leaves the session empty without setting
		// restoreError.
		if (!Files.isRegularFile(file)) {
			return;
		}
		try (InputStream in = Files.newInputStream(file)) {
			Object read = xstream().fromXML(in);
			if (!(read instanceof Map)) {
				// Thrown into the catch below, so content that is not a map counts as a read
				// error.
				throw new IOException("Unexpected content in " + file);
			}
			synchronized (lock) {
				states.clear();
				((Map<?, ?>) read).forEach((key, value) -> {
					// Entries whose value is not a map are dropped without notice; their keys are
					// turned into strings.
					if (value instanceof Map) {
						states.put(String.valueOf(key), toStringKeys((Map<?, ?>) value));
					}
				});
			}
		} catch (IOException | RuntimeException e) {
			Logger.error(e, "Could not read the saved session from {}", file);
			restoreError = true;
			synchronized (lock) {
				// Clearing ensures no partly filled map survives a failure.
				states.clear();
			}
		}
	}

	private void write() {
		if (folder == null) {
			return;
		}
		String xml;
		synchronized (lock) {
			// The XML is built under the lock from a copy, so states put during the file I/O that
			// follows do not appear in this write.
			xml = xstream().toXML(new LinkedHashMap<>(states));
		}
		Path file = folder.resolve(STATE_FILE);
		// The temporary file sits in the same folder so the move stays on one file system, which
		// ATOMIC_MOVE requires.
		Path temp = folder.resolve(STATE_FILE + ".tmp");
		try {
			Files.createDirectories(folder);
			try (OutputStream out = Files.newOutputStream(temp)) {
				out.write(xml.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			}
			// If the move cannot be atomic it throws; the error is logged and the previous session
			// file stays as it was.
			Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException | RuntimeException e) {
			Logger.error(e, "Could not save the session to {}", file);
		}
	}

	private static Map<String, Object> toStringKeys(Map<?, ?> map) {
		Map<String, Object> result = new LinkedHashMap<>();
		// String.valueOf turns a null key into "null", and keys that match as text, such as 1 and
		// "1", keep the later value.
		map.forEach((key, value) -> result.put(String.valueOf(key), plain(value)));
		return result;
	}

	/**
	 * Copies lists, sets and maps into plain mutable ones (immutable JDK collections cannot be
	 * written) and turns nested states into maps.
	 */
	private static Object plain(Object value) {
		if (value instanceof ComponentState) {
			return toStringKeys(((ComponentState) value).toMap());
		}
		if (value instanceof Map) {
			// Keys of nested maps are kept as they are; only the top level is converted to
			// strings.
			Map<Object, Object> copy = new LinkedHashMap<>();
			((Map<?, ?>) value).forEach((k, v) -> copy.put(k, plain(v)));
			return copy;
		}
		// Sets are checked before Collection so they stay sets; every other collection becomes an
		// ArrayList.
		if (value instanceof java.util.Set) {
			java.util.Set<Object> copy = new java.util.LinkedHashSet<>();
			((java.util.Set<?>) value).forEach(v -> copy.add(plain(v)));
			return copy;
		}
		if (value instanceof java.util.Collection) {
			java.util.List<Object> copy = new java.util.ArrayList<>();
			((java.util.Collection<?>) value).forEach(v -> copy.add(plain(v)));
			return copy;
		}
		return value;
	}

	/** Plain data only: strings, numbers, booleans, dates, lists and maps. */
	private static XStream xstream() {
		XStream xstream = new XStream(new DomDriver("UTF-8"));
		// Only types from these JDK packages can be read back. Any other type in the file makes
		// fromXML throw, which read reports as a restore error.
		xstream.allowTypesByWildcard(new String[] { "java.util.*", "java.lang.*", "java.time.*" });
		return xstream;
	}
}
