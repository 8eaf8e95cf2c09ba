package t3.utils.gui.dialogs;

/**
 * The answer to "save the changes before closing?".
 */
public enum CloseChoice {

	/** Save, then close. */
	SAVE,

	/** Close without saving. */
	DISCARD,

	/** Close this and the other closing tabs without saving or asking again. */
	DISCARD_ALL,

	/** Do not close. */
	CANCEL
}
