/*
 * Three constants and no behaviour; the code that opens the tab picks which of these commands it
 * starts with.
 */
package app.eldanex.gui.handlers;

/**
 * The command an IntelliShell tab opened from the connection tree starts with: a find on the
 * selected collection or view, or fetching the selected user or role.
 */
public enum TreeActionType {
	COLLECTION_FIND,
	GET_USER,
	GET_ROLE
}
