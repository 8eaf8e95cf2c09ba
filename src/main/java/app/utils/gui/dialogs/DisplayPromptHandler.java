/*
 * Shows credential prompts on the UI thread and blocks the calling thread until the user answers.
 * Both methods return true when the dialog's open() returns 1, which is JFace's cancel code.
 * Otherwise they pass the entered values to the caller's callback.
 */
package app.utils.gui.dialogs;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.connect.auth.AuthMethod;
import t3.eldanex.gui.connect.edit.model.ConnectionDetails;
import app.utils.connman.CredentialsCallback;
import app.utils.connman.CredentialsPrompter;
import app.utils.connman.CredentialsRequest;
import t3.utils.ssh.SshSettings;

/**
 * An implementation of {@link CredentialsPrompter} that presents a GUI prompt to the user to ask
 * for a password or key-passphrase.
 */
public class DisplayPromptHandler implements CredentialsPrompter
{
	private final Shell shell;

	public DisplayPromptHandler( Shell shell ) { this.shell = shell; }

	@Override public boolean promptForCredentials( CredentialsRequest connection, CredentialsCallback handle )
	{
		final AtomicBoolean result = new AtomicBoolean(true);
		// syncExec runs the dialog on the display thread and waits for it, so result is read only
		// after the user has answered.
		shell.getDisplay().syncExec(() ->
		{
			CredentialsDialog dialog = new CredentialsDialog(shell, connection.getTitle(),
				connection.getMessage(), connection.getUser(), connection.getAuthMode());
			try {
				result.set(1 == dialog.open());
				if (result.get()) return;
				handle.getPasswordConsumer().accept(dialog.getPasswordChars());
				handle.getUserNameConsumer().accept(dialog.getInitialValue());
			} finally {
				// The consumer receives this same password array, so it is blanked here once the
				// callbacks return; a consumer that keeps the password must copy it first.
				dialog.clearPassword();
			}
		});
		return result.get();
	}

	@Override public boolean promptForPassword( ConnectionDetails connection, 
												SshSettings sshSettings, AuthMethod authType,
												Consumer handle )
	{
		final AtomicBoolean result = new AtomicBoolean(true);
		shell.getDisplay().syncExec(() ->
		{
			CollectionType dialog = new CollectionType(shell, connection, sshSettings, authType);
			result.set(1 == dialog.open());
			if (!result.get()) handle.accept(dialog.getResult());
		});
		return result.get();
	}
}
