/*
 * Single-method callback, so a lambda can follow a live connection's state.
 */
package app.utils.connman;

/**
 * Told when a live connection changes state (connected, closed).
 */
@FunctionalInterface
public interface ConnectionListener {
	void connectionChanged(Connection2 connection);
}
