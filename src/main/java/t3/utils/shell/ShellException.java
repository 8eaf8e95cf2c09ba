/*
 * A checked exception that carries only a message text.
 */
package t3.utils.shell;

public class ShellException extends Exception
{
	public ShellException( final String message )
	{
		super( message );
	}
}
