/*
 * Stores dialog sizes and locations under key + ".size" or key + ".location". Entries go either
 * into a concurrent session map or, through the persistent methods, into a preference section as
 * two-int arrays. The two stores are separate, so a session lookup never falls back to a persisted
 * value. For example, the key "export" uses "export.size" and "export.location".
 */
package t3.utils.prefs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.graphics.Point;

import t3.utils.store.PreferenceSection;

/**
 * Sizes and locations of dialogs by key. The persistent ones are kept in the preferences and
 * survive a restart; the others last until the program exits.
 */
public class DialogSizeStore {

	private static final String SIZE = ".size";
	private static final String LOCATION = ".location";

	private final PreferenceSection persistent;
	private final Map<String, Point> session = new ConcurrentHashMap<>();

	public DialogSizeStore(PreferenceSection persistent) {
		this.persistent = persistent;
	}

	public Point getSize(String key, Point defaultSize) {
		return session.getOrDefault(key + SIZE, defaultSize);
	}

	public void putSize(String key, Point size) {
		putSession(key + SIZE, size);
	}

	public Point getLocation(String key, Point defaultLocation) {
		return session.getOrDefault(key + LOCATION, defaultLocation);
	}

	public void putLocation(String key, Point location) {
		putSession(key + LOCATION, location);
	}

	public Point getPersistentSize(String key, Point defaultSize) {
		return getPersistent(key + SIZE, defaultSize);
	}

	public void putPersistentSize(String key, Point size) {
		putPersistent(key + SIZE, size);
	}

	public Point getPersistentLocation(String key, Point defaultLocation) {
		return getPersistent(key + LOCATION, defaultLocation);
	}

	public void putPersistentLocation(String key, Point location) {
		putPersistent(key + LOCATION, location);
	}

	private void putSession(String key, Point point) {
		if (point == null) {
			session.remove(key);
		} else {
			// Stores a copy, so later changes to the caller's Point do not alter the saved value.
			// Null removes the entry, so later reads return the default.
			session.put(key, new Point(point.x, point.y));
		}
	}

	private Point getPersistent(String key, Point defaultPoint) {
		int[] stored = persistent.getIntArray(key, null);
		// Anything but a two-element array, including an absent key, yields the default, while a
		// stored {800, 600} becomes Point(800, 600).
		return stored != null && stored.length == 2 ? new Point(stored[0], stored[1]) : defaultPoint;
	}

	private void putPersistent(String key, Point point) {
		persistent.putIntArray(key, point == null ? null : new int[] { point.x, point.y });
	}
}
