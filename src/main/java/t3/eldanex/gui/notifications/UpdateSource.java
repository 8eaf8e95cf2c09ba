/*
 * Two places an update can be accepted from, with DIALOG as the one the update dialogs report.
 */
package t3.eldanex.gui.notifications;

/**
 * Where the user accepted an update offer: the update dialog or a notification banner.
 */
public enum UpdateSource {
	DIALOG,
	NOTIFICATION;

	/** The source of an update started from the update dialogs. */
	public static UpdateSource defaultSource() {
		return DIALOG;
	}
}
