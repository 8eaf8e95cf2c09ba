/*
 * Caches the visible shared folders in an enum singleton. A read returns the held list until
 * something marks it outdated; the next getSharedFolders then runs the loader once and stores an
 * unmodifiable copy. The lock guards loader, folders and outdated, while the listeners sit in a
 * copy-on-write list and run outside the lock. Share events mark the cache outdated only after
 * setupEventHandler has registered the handler.
 */
package t3.sharing.shares;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.pmw.tinylog.Logger;

import t3.sharing.api.InvitationRepository;
import t3.sharing.dispatch.AppEventDispatcher;
import t3.sharing.dispatch.AppEventHandler;

/**
 * The shared folders the user can see, cached between reads. The cache is marked outdated by
 * {@link #setCacheOutdated()} or by any {@code share} event of the {@link AppEventDispatcher}, and
 * the next {@link #getSharedFolders()} then reloads it through the loader, and the listeners are
 * told. By default the folders are read from the team-sharing server while team sharing may be
 * used and the user is signed in ({@link InvitationRepository#isAuthenticated()}); otherwise the
 * list is empty.
 */
public enum ShareCache {

	INSTANCE;

	/** The type of the events that make the cache outdated. */
	public static final String SHARE_EVENTS = "share";

	private final Object lock = new Object();

	private final AppEventHandler handler = new AppEventHandler() {
		@Override
		public void handle(t3.sharing.dispatch.AppEvent event) {
			setCacheOutdated();
		}

		@Override
		public boolean accepts(String type) {
			// Same prefix rule as the sharing handlers: "share" and any "share." type.
			return type.equals(SHARE_EVENTS) || type.startsWith(SHARE_EVENTS + ".");
		}
	};

	/**
	 * Starts at the default loader, and setLoader(null) puts it back.
	 */
	private Supplier<List<?>> loader = ShareCache::loadFolders;

	private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

	private List<Object> folders = Collections.emptyList();

	/**
	 * Starts true, so the first read always loads.
	 */
	private boolean outdated = true;

	/** Has share events mark the cache outdated. */
	public void setupEventHandler() {
		AppEventDispatcher.INSTANCE.addEventHandler(handler);
	}

	/** Sets what loads the shared folders; null for the default. */
	public void setLoader(Supplier<List<?>> loader) {
		synchronized (lock) {
			this.loader = loader == null ? ShareCache::loadFolders : loader;
			// Marks the cache outdated so the next read uses the new loader, but unlike
			// setCacheOutdated it tells no listener.
			outdated = true;
		}
	}

	public void setCacheOutdated() {
		synchronized (lock) {
			outdated = true;
		}
		// Listeners run after the lock is released and on the calling thread, which for share
		// events is the dispatcher's thread.
		listeners.forEach(Runnable::run);
	}

	/** Has {@code listener} run (on any thread) whenever the cache is marked outdated. */
	public void addListener(Runnable listener) {
		listeners.add(listener);
	}

	public void removeListener(Runnable listener) {
		listeners.remove(listener);
	}

	private static List<?> loadFolders() {
		// When signed out this gives an empty list without calling the server.
		return InvitationRepository.isAuthenticated() ? InvitationRepository.fetchFolders() : Collections.emptyList();
	}

	public boolean isCacheOutdated() {
		synchronized (lock) {
			return outdated;
		}
	}

	/** The shared folders, reloaded first when the cache is outdated. */
	public List<Object> getSharedFolders() {
		Supplier<List<?>> current;
		synchronized (lock) {
			if (!outdated) {
				return folders;
			}
			// The loader is taken under the lock but run outside it, so a slow load does not block
			// isCacheOutdated or setCacheOutdated.
			current = loader;
		}
		List<Object> loaded;
		try {
			List<?> result = current.get();
			// A null result counts as empty. The copy means later changes to the loader's list do
			// not reach the cache, and callers cannot change it.
			loaded = Collections.unmodifiableList(new ArrayList<>(result == null ? List.of() : result));
		} catch (RuntimeException e) {
			// On failure the previous list is returned and outdated stays true, so the next read
			// tries again.
			Logger.warn(e, "Could not load the shared folders");
			synchronized (lock) {
				return folders;
			}
		}
		synchronized (lock) {
			folders = loaded;
			// Cleared only after a successful load.
			outdated = false;
			return folders;
		}
	}
}
