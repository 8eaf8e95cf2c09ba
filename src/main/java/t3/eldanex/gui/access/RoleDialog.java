/*
 * Lets the user enter a role's name, its privileges as JSON text, and inherited roles through a
 * RolePicker, all applied to a private copy of the role. validate runs on every edit and enables
 * OK only after the privileges text parses; okPressed then writes the name and privileges into the
 * copy. With the first constructor the caller runs the command. With the service constructor,
 * setConnection and setRole must be called before opening, and OK runs the create or update
 * itself.
 */
package t3.eldanex.gui.access;

import java.util.ArrayList;
import java.util.List;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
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

import app.utils.gui.dialogs.BaseDialog;
import t3.utils.data.model.RoleEntry;

/**
 * Dialog to add a user-defined role, edit one, or view a built-in role: name (fixed unless new),
 * privileges as a JSON array of {@code {resource, actions}} documents, and the inherited roles.
 * OK leaves the result in {@link #getRole()}; the caller runs the command.
 */
public class RoleDialog extends BaseDialog {

	/**
	 * Null in the service-built dialog until setConnection; the role picker is given it when the
	 * dialog area is built.
	 */
	private AccessCommands commands;
	/**
	 * A copy, so cancelling leaves the caller's entry untouched; after a create through the
	 * service it is replaced by the entry the command returns.
	 */
	private RoleEntry role;
	private final boolean create;
	private final boolean viewOnly;
	/** Set when the dialog runs the command itself on OK (opened from the connection tree). */
	private final SecurityService service;
	private Text nameText;
	private Text privilegesText;
	private Label message;
	/**
	 * The last successfully parsed privileges; okPressed copies them into the role.
	 */
	private List<Document> privileges = new ArrayList<>();

	RoleDialog(Shell shell, AccessCommands commands, RoleEntry role, boolean create, boolean viewOnly) {
		super(shell, "access.roleDialog", true);
		this.commands = commands;
		this.role = new RoleEntry(role);
		this.create = create;
		this.viewOnly = viewOnly;
		this.service = null;
		setDialogTitle(create ? "Add Role" : (viewOnly ? "Role " : "Edit Role ") + role.getQualifiedName());
	}

	/**
	 * A dialog that creates the role (or saves the changes) itself when OK is pressed, unless it
	 * only shows a built-in role; give the connection with {@link #setConnection} and the role
	 * with {@link #setRole}.
	 */
	public RoleDialog(Shell shell, SecurityService service, t3.eldanex.gui.security.roles.EditMode mode) {
		super(shell, "access.roleDialog", true);
		this.service = service;
		// Any mode other than these two opens the dialog for editing.
		this.create = mode == t3.eldanex.gui.security.roles.EditMode.ADD_NEW_2_6;
		this.viewOnly = mode == t3.eldanex.gui.security.roles.EditMode.VIEW_2_6;
		setDialogTitle(create ? "Add Role" : viewOnly ? "Role" : "Edit Role");
	}

	/** The connection whose server holds the role. */
	public void setConnection(app.utils.connman.Connection2 connection) {
		this.commands = service.commands(connection);
	}

	/** The role to add, edit or show (a copy is changed). */
	public void setRole(RoleEntry role) {
		this.role = new RoleEntry(role);
		setDialogTitle(create ? "Add Role" : (viewOnly ? "Role " : "Edit Role ") + role.getQualifiedName());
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
		new Label(body, SWT.NONE).setText(role.getDatabase());

		new Label(body, SWT.NONE).setText("Role name:");
		nameText = new Text(body, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		nameText.setText(role.getName() == null ? "" : role.getName());
		// Only a new role's name can be typed; an existing role keeps its name.
		nameText.setEditable(create);

		if (role.getDescription() != null) {
			new Label(body, SWT.NONE).setText("Description:");
			new Label(body, SWT.WRAP).setText(role.getDescription());
		}

		Label privilegesLabel = new Label(body, SWT.NONE);
		privilegesLabel.setText("Privileges:");
		privilegesLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		privilegesText = new Text(body, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 140;
		data.widthHint = 520;
		privilegesText.setLayoutData(data);
		// Existing privileges appear as JSON; with none the text stays empty, so the hint set
		// below is shown instead.
		privilegesText.setText(toJson(role.getPrivileges()));
		privilegesText.setMessage("[ { \"resource\": { \"db\": \"" + role.getDatabase() + "\", \"collection\": \"\" }, \"actions\": [ \"find\" ] } ]");
		privilegesText.setEditable(!viewOnly);

		Label rolesLabel = new Label(body, SWT.NONE);
		rolesLabel.setText("Inherited roles:");
		rolesLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		// The picker is given the copy's own inherited-role list, so checking roles changes the
		// copy directly and okPressed needs no step for them.
		RolePicker picker = new RolePicker(body, commands, role.getDatabase(), role.getRoles());
		picker.composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		picker.viewer.getTable().setEnabled(!viewOnly);

		message = new Label(body, SWT.WRAP);
		message.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// The listeners are added after the initial texts are set, so filling the fields does not
		// start validation.
		nameText.addModifyListener(e -> validate());
		privilegesText.addModifyListener(e -> validate());
		return area;
	}

	private static String toJson(List<Document> documents) {
		JsonWriterSettings settings = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true).build();
		List<String> parts = new ArrayList<>();
		for (Document document : documents) {
			parts.add(document.toJson(settings));
		}
		// Two documents give a bracketed list with one document per block, separated by commas; an
		// empty list gives an empty string rather than [], so the hint shows.
		return parts.isEmpty() ? "" : "[\n" + String.join(",\n", parts) + "\n]";
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		if (viewOnly) {
			// A view-only dialog gets just a Close button, so validate finds no OK button and does
			// nothing.
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, true);
		} else {
			super.createButtonsForButtonBar(parent);
		}
	}

	@Override
	protected void initializeFields() {
		validate();
	}

	@Override
	protected void validate() {
		Button ok = getButton(IDialogConstants.OK_ID);
		if (ok == null || message == null) {
			return;
		}
		String problem = null;
		// The checks run in order and stop at the first problem, so the privileges are parsed only
		// when the name passes.
		if (nameText.getText().trim().isEmpty()) {
			problem = "Enter the role name.";
		} else if (create && RoleEntry.isBuiltInName(nameText.getText().trim())) {
			problem = "A built-in role has this name.";
		} else {
			try {
				privileges = parsePrivileges(privilegesText.getText());
			} catch (RuntimeException e) {
				// Any parse error, including the checks in parsePrivileges, becomes the message;
				// the field keeps its earlier parse, but OK is disabled.
				problem = "Privileges: " + e.getMessage();
			}
		}
		message.setText(problem == null ? "" : problem);
		ok.setEnabled(problem == null);
	}

	/** Reads a JSON array of privilege documents, each with a resource and actions. */
	static List<Document> parsePrivileges(String json) {
		List<Document> list = new ArrayList<>();
		String text = json.trim();
		// Empty or blank text means a role with no privileges.
		if (text.isEmpty()) {
			return list;
		}
		// The text is wrapped as a field value because the BSON parser reads only documents; a
		// value that is not an array, such as a single document without brackets, makes asArray
		// throw.
		BsonArray array = BsonDocument.parse("{\"p\": " + text + "}").get("p").asArray();
		for (BsonValue value : array) {
			if (!value.isDocument()) {
				throw new IllegalArgumentException("each privilege must be a document");
			}
			// Going through JSON yields a Document whose nested arrays are Lists, and the actions
			// check below relies on that.
			Document privilege = Document.parse(value.asDocument().toJson());
			if (!(privilege.get("resource") instanceof Document) || !(privilege.get("actions") instanceof List)) {
				throw new IllegalArgumentException("each privilege needs a resource document and an actions array");
			}
			list.add(privilege);
		}
		return list;
	}

	@Override
	protected void okPressed() {
		role.setName(nameText.getText().trim());
		role.getPrivileges().clear();
		role.getPrivileges().addAll(privileges);
		// Only the service-built dialog runs the command here, and never for a view-only role.
		if (service != null && !viewOnly) {
			try {
				if (create) {
					role = commands.createRole(role);
				} else {
					commands.updateRole(role);
				}
			} catch (RuntimeException e) {
				message.setText((create ? "Could not create the role: " : "Could not save the role: ") + e.getMessage());
				// A failure keeps the dialog open with the error shown, so the user can change the
				// input and press OK again.
				return;
			}
		}
		super.okPressed();
	}

	/** The role as entered. */
	public RoleEntry getRole() {
		return role;
	}
}
