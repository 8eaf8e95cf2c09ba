/*
 * A two-value state; isRunning is true only for RUNNING.
 */
package app.eldanex.gui.handlers;

/**
 * Whether a script editor's script is running.
 */
enum ExecutionState {
	IDLE, RUNNING;

	boolean isRunning() {
		return this == RUNNING;
	}
}
