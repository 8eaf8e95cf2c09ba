/*
 * Reads the system property on every call, so setting it at run time takes effect at once;
 * Boolean.getBoolean ignores case.
 */
package t3.utils.activity;

/**
 * Whether the user's actions are written to the local activity log ({@link ActivityRecorder}).
 * Off unless the system property {@value #PROPERTY} is "true".
 */
public final class ActivityTracking {

	public static final String PROPERTY = "app.activityTracking";

	private ActivityTracking() {
	}

	public static boolean isEnabled() {
		return Boolean.getBoolean(PROPERTY);
	}
}
