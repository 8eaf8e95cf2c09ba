/*
 * A lazily built singleton over the notificationSettings section that reads the notification
 * duration, falling back to 5000 milliseconds when the key is missing, null, unreadable or
 * negative.
 */
package t3.utils.ad.store;

/**
 * This is a singleton for the notificationSettings section: how long timed notifications stay
 * on screen. initialize replaces the instance, like the other settings sections.
 */
public class NotificationSettings {

	static final String SECTION_NAME = "notificationSettings";
	static final String KEY_NOTIFICATION_DURATION = "notificationDuration";
	/** Five seconds, when nothing is stored. */
	static final long DEFAULT_NOTIFICATION_DURATION = 5000L;

	private static final Object lock = new Object();
	private static volatile NotificationSettings instance;
	private final SettingsSection store;

	private NotificationSettings() {
		store = new SettingsSection(SECTION_NAME);
	}

	/**
	 * Used by initialize to put the settings over another backend.
	 */
	NotificationSettings(SettingsBackend backend) {
		store = new SettingsSection(backend, SECTION_NAME);
	}

	public static NotificationSettings getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new NotificationSettings();
				}
			}
		}
		return instance;
	}

	public static void initialize(SettingsBackend backend) {
		synchronized (lock) {
			// Callers that already hold the old instance keep reading its backend.
			instance = new NotificationSettings(backend);
		}
	}

	/** How long a timed notification is shown, in milliseconds; never negative. */
	public long getNotificationDuration() {
		Long duration = store.getOrDefault(KEY_NOTIFICATION_DURATION, Long.class, preferences -> DEFAULT_NOTIFICATION_DURATION);
		// A stored -1 gives 5000; 0 is kept as it is.
		return duration == null || duration < 0 ? DEFAULT_NOTIFICATION_DURATION : duration;
	}
}
