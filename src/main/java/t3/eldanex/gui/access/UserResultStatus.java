package t3.eldanex.gui.access;

/**
 * Outcome of one user operation of a batch (see {@link UserResult}).
 */
enum UserResultStatus {
	/** The operation succeeded. */
	Done,
	/** The operation failed; the result carries the error. */
	Failed
}
