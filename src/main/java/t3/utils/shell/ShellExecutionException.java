/*
 * A checked exception that carries only a message and no cause.
 */
package t3.utils.shell;

/**
 * A command's result from the shell could not be read.
 */
public class ShellExecutionException extends Exception {

	public ShellExecutionException(String message) {
		super(message);
	}
}
