/*
 * Collects a user's name, password, custom data and roles in a resizable dialog and leaves them in
 * a UserEntry that either the caller or the dialog itself sends to the server. Every edit of a
 * text field reruns findProblem, and the first problem it finds is shown in the message label and
 * disables OK. okPressed copies the fields into the entry. When a SecurityService was given,
 * okPressed also creates or updates the user and keeps the dialog open if that fails. The
 * service-backed dialog needs setTarget, and for editing setUser, before it is opened, because the
 * dialog area reads the entry's database and the role picker needs the commands.
 */
package t3.eldanex.gui.access;

import java.util.Arrays;

import org.bson.BsonInvalidOperationException;
import org.bson.Document;
import org.bson.json.JsonParseException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.docsview.DocumentView;
import app.utils.gui.dialogs.BaseDialog;
import t3.utils.data.model.UserEntry;

/**
 * Dialog to add a user to a database or edit one: name (fixed when editing), password twice
 * (optional when editing, then the password stays), custom data as JSON and the roles. OK leaves
 * the result in {@link #getUser()}; the caller runs the command.
 */
public class UserDialog extends BaseDialog {

	/**
	 * Comes from the package constructor or from setTarget; the role picker lists roles through
	 * it, and okPressed runs it when a service is set.
	 */
	private AccessCommands commands;
	/**
	 * The entry the fields are filled from and written back to on OK.
	 */
	private UserEntry user;
	/**
	 * Decides whether the name can be typed, whether a password is required, and whether OK
	 * creates or updates the user.
	 */
	private final boolean create;
	/** Set when the dialog runs the command itself on OK (opened from the connection tree). */
	private final SecurityService service;
	private Text nameText;
	private Text passwordText;
	private Text confirmText;
	private Text customDataText;
	private Label message;
	private RolePicker picker;

	/**
	 * @param user the user to edit (a copy is changed), or a new entry with the database set
	 * @param create whether the user is new
	 */
	UserDialog(Shell shell, AccessCommands commands, UserEntry user, boolean create) {
		super(shell, "access.userDialog", true);
		this.commands = commands;
		// The dialog keeps a new UserEntry made from the argument, not the argument itself, and
		// getUser returns that new entry.
		this.user = new UserEntry(user);
		this.create = create;
		// Without a service, okPressed only fills the entry and the caller runs the command.
		this.service = null;
		setDialogTitle(create ? "Add User" : "Edit User " + user.getQualifiedName());
	}

	/**
	 * A dialog that creates the user (or saves the changes) itself when OK is pressed; give the
	 * connection and database with {@link #setTarget} and, to edit, the user with
	 * {@link #setUser}.
	 */
	public UserDialog(Shell shell, boolean create, SecurityService service) {
		super(shell, "access.userDialog", true);
		this.create = create;
		this.service = service;
		// The title stays "Add User" until setUser replaces it for an existing user.
		setDialogTitle("Add User");
	}

	/** The connection and database the user is (to be) defined in. */
	public void setTarget(app.utils.connman.Connection2 connection, String database) {
		// Only the service constructor sets service, so this method is meant for dialogs made with
		// that constructor.
		this.commands = service.commands(connection);
		// Without an earlier setUser this starts a blank entry in the database; otherwise only the
		// entry's database is replaced.
		if (user == null) {
			this.user = new UserEntry("", database);
		} else {
			this.user.setDatabase(database);
		}
	}

	/** The user to edit (the dialog changes this entry). */
	public void setUser(UserEntry user) {
		// Unlike the package constructor, this keeps the given entry itself, and okPressed writes
		// into it.
		this.user = user;
		setDialogTitle(create ? "Add User" : "Edit User " + user.getQualifiedName());
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite body = new Composite(area, SWT.NONE);
		body.setLayout(new GridLayout(2, false));
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		new Label(body, SWT.NONE).setText("Database:");
		new Label(body, SWT.NONE).setText(user.getDatabase());

		new Label(body, SWT.NONE).setText("User name:");
		nameText = new Text(body, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		nameText.setText(user.getName() == null ? "" : user.getName());
		// The name identifies an existing user, so it can only be typed for a new one.
		nameText.setEditable(create);

		new Label(body, SWT.NONE).setText(create ? "Password:" : "New password:");
		passwordText = new Text(body, SWT.BORDER | SWT.PASSWORD);
		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (!create) {
			passwordText.setMessage("leave empty to keep the password");
		}

		new Label(body, SWT.NONE).setText("Confirm password:");
		confirmText = new Text(body, SWT.BORDER | SWT.PASSWORD);
		confirmText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		new Label(body, SWT.NONE).setText("Custom data:");
		customDataText = new Text(body, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		GridData customData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		customData.heightHint = 50;
		customDataText.setLayoutData(customData);
		customDataText.setMessage("{ } (JSON, optional)");
		if (user.getCustomData() != null) {
			// as the document editor shows it: relaxed JSON would turn a NumberLong into a 32-bit number on OK
			customDataText.setText(DocumentView.toJson(user.getCustomData()));
		}

		Label rolesLabel = new Label(body, SWT.NONE);
		rolesLabel.setText("Roles:");
		rolesLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		// The picker gets the entry's own role list, and okPressed does not set roles, so the
		// roles getUser reports come from that list.
		picker = new RolePicker(body, commands, user.getDatabase(), user.getRoles());
		picker.composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		message = new Label(body, SWT.WRAP);
		message.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		// The listeners are added after the fields are filled, so filling them triggers no
		// validation.
		nameText.addModifyListener(e -> validate());
		passwordText.addModifyListener(e -> validate());
		confirmText.addModifyListener(e -> validate());
		customDataText.addModifyListener(e -> validate());
		return area;
	}

	@Override
	protected void initializeFields() {
		// Runs one check on the filled-in dialog, so a new user with an empty name starts with OK
		// disabled.
		validate();
	}

	@Override
	protected void validate() {
		Button ok = getButton(IDialogConstants.OK_ID);
		// Both the OK button and the message label must exist before anything is checked; an
		// earlier call does nothing.
		if (ok == null || message == null) {
			return;
		}
		String problem = findProblem();
		message.setText(problem == null ? "" : problem);
		ok.setEnabled(problem == null);
	}

	/**
	 * Returns the first problem in a fixed order, or null. For example, a new user with a name,
	 * password "a" and confirmation "b" gets "The passwords do not match." before the custom data
	 * is looked at.
	 */
	private String findProblem() {
		if (nameText.getText().trim().isEmpty()) {
			return "Enter the user name.";
		}
		if (create && passwordText.getText().isEmpty()) {
			return "Enter a password.";
		}
		// When editing, an empty password and an empty confirmation are equal, so the pair passes
		// and no password is set.
		if (!passwordText.getText().equals(confirmText.getText())) {
			return "The passwords do not match.";
		}
		String json = customDataText.getText().trim();
		if (!json.isEmpty()) {
			try {
				// The parsed document is thrown away; okPressed parses the text again.
				Document.parse(json);
			} catch (JsonParseException | IllegalArgumentException | BsonInvalidOperationException e) {
				return "The custom data is not a JSON document.";
			}
		}
		return null;
	}

	@Override
	protected void okPressed() {
		user.setName(nameText.getText().trim());
		// getTextChars avoids holding the password as a String. The entry gets its own copy, and
		// the local array is then zero-filled; an empty field gives null.
		char[] password = passwordText.getTextChars();
		user.setPassword(password.length == 0 ? null : Arrays.copyOf(password, password.length));
		Arrays.fill(password, '\0');
		String json = customDataText.getText().trim();
		// Empty text becomes null for a new user and an empty Document for an edited one; any
		// other text is parsed, which findProblem has already checked.
		user.setCustomData(json.isEmpty() ? (create ? null : new Document()) : Document.parse(json));
		if (service != null) {
			try {
				if (create) {
					commands.createUser(user);
				} else {
					commands.updateUser(user);
				}
			} catch (RuntimeException e) {
				// Returning here keeps the dialog open with the server's message, so the input can
				// be corrected and OK pressed again.
				message.setText((create ? "Could not create the user: " : "Could not save the user: ") + e.getMessage());
				return;
			}
		}
		super.okPressed();
	}

	/** The user as entered; its roles are the checked ones. */
	public UserEntry getUser() {
		return user;
	}
}
