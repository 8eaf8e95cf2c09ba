/*
 * Tells the update code whether a check was started by the user or automatically.
 */
package t3.utils.online.updates;

/**
 * What started an update check or download: the user from a menu or dialog, or the automatic
 * check.
 */
public enum UpdateTrigger {
	MANUAL,
	AUTOMATIC
}
