package app.utils.gui.dialogs;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.AuthMode;
import app.utils.connman.ConnectionHandle;
import t3.utils.gui.TextField;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.WidgetType;

/** A dialog that requests user name and password credentials for a connection. */
public class CredentialsDialog extends BaseDialog
{
	/** Storage for the entered password. */
	private char[] password;

	private String title;
	private String message;

	/** The user name shown initially and, after OK, the one the user entered. */
	private String initialValue;

	/** Where the user enters their password or passphrase. */
	private Text passwordField;

	/** Where the user enters the user name. */
	private TextField userNameField;

	private final AuthMode authType;

	public CredentialsDialog( Shell parent, String title, String message, ConnectionHandle ch,
							  AuthMode authType )
	{
		super(parent);
		// open() blocks until the dialog closes, so the results can be read right after it
		// returns.
		setBlockOnOpen(true);

		this.title = title;
		this.message = message;
		this.authType = authType;
		// SSH modes pre-fill the SSH user name, and other modes pre-fill the connection's user
		// name.
		if (authType == AuthMode.SSH_USER_AND_PASSWORD || authType == AuthMode.SSH_PRIVATE_KEY) {
			this.initialValue = ch.getSshUserName();
		} else {
			this.initialValue = ch.getUserName();
		}
		
		// Application modal, so other windows of the application take no input while the dialog is
		// open.
		int openFlags = SWT.APPLICATION_MODAL;
		setShellStyle (SWT.TITLE | SWT.RESIZE | SWT.CLOSE | openFlags);
	}

	public CredentialsDialog( Shell parent, String title, String message, String initialValue,
							  AuthMode authType )
	{
		super(parent);
		setBlockOnOpen(true);

		this.title = title;
		this.message = message;
		// A null initial value becomes an empty string.
		this.initialValue = (initialValue == null) ? "" : initialValue;
		this.authType = authType;
		
		int openFlags = SWT.APPLICATION_MODAL;
		setShellStyle (SWT.TITLE | SWT.RESIZE | SWT.CLOSE | openFlags);
	}

	@Override public void create( )
	{
		super.create();
		initializeControls();
	}

	@Override protected Control createDialogArea( Composite parent )
	{
		getShell().setText(title);

		Composite dialogWrapper = new Composite(parent, SWT.NONE);
		dialogWrapper.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, true).minSize(450, 0).build() );
		dialogWrapper.setLayout(GridLayoutBuilder.builder().setNumColumns(1).setSpacing(10, 10).setMargins(10, 10).build());

		//Instruction at top of dialog:
		new Label(dialogWrapper,SWT.NONE).setText(this.message);

		//Label and field: username
		if (this.authType != AuthMode.CLIENT_CERTIFICATE) {
			// Client-certificate mode has no user name field, and userNameField stays null then.
			new Label(dialogWrapper,SWT.NONE).setText("User name (it will not be stored):");
			userNameField = new TextField(dialogWrapper, "");
			userNameField.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, false).build()); 
		}

		//Label: password
		Label passwordLabel = new Label(dialogWrapper,SWT.NONE);
		passwordLabel.setText("Password (it will not be stored):");
		// The label wording follows the auth mode. Client certificates and SSH keys ask for a
		// passphrase.
		if (this.authType == AuthMode.CLIENT_CERTIFICATE || this.authType == AuthMode.SSH_PRIVATE_KEY) {
			passwordLabel.setText("Passphrase (it will not be stored):");
		} else if (this.authType == AuthMode.MONGODB_AWS) {
			passwordLabel.setText("Secret Access Key (it will not be stored):");
		}
		passwordField = (Text) WidgetType.PASSWORD_TEXT.create(dialogWrapper);
		passwordField.setLayoutData( GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, false).build()); 

		return dialogWrapper;
	}

	@Override protected void initializeFields( )
	{
		if( null != initialValue  && SwtUtils.isAlive(userNameField) ) {
			userNameField.setText(initialValue);
			// Focus moves to the password only when a user name is pre-filled.
			passwordField.setFocus();
		}
		validate();
	}

	@Override protected void createButtonsForButtonBar( Composite parent )
	{
		super.createButtonsForButtonBar(parent);
	}

	@Override protected void okPressed( )
	{
		// The password is read as chars rather than a String, so clearPassword can blank it later.
		password = passwordField.getTextChars();
		if( SwtUtils.isAlive(userNameField) ) {
			// After OK, initialValue holds the user name as entered.
			this.initialValue = userNameField.getTextControl().getText();
		}
		
		super.okPressed();
	}

	@Override protected void cancelPressed( )
	{
		// Cancel blanks any password held from an earlier OK.
		clearPassword();
		super.cancelPressed();
	}

	/**
	 * @return the password the user entered into the dialog.
	 */
	public char[] getPasswordChars( ) { return password; }

	/** Overwrites the storage for the password with blanks. */
	public void clearPassword( )
	{
		// Overwrites the array in place. Every holder of the array returned by getPasswordChars
		// then sees blanks.
		if (null != password) Arrays.fill(password, (char) ' ');
	}

	/**
	 * @return the username to use with this connection. May be specified by the dialog, or may be pre-entered.
	 */
	public String getInitialValue( ) { return initialValue; }
}
