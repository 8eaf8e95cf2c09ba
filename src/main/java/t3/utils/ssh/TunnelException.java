/*
 * Checked exception for a failed SSH tunnel, carrying the underlying cause when there is one.
 */
package t3.utils.ssh;

/**
 * An SSH tunnel a shell needs could not be opened.
 */
public class TunnelException extends Exception {

	public TunnelException(String message) {
		super(message);
	}

	public TunnelException(String message, Throwable cause) {
		super(message, cause);
	}
}
