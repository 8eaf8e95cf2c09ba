/*
 * Lets a user's roles be checked on the list chosen. That list starts as the model's roles and is
 * handed to the RolePicker; with all-databases scope the RoleSearchPanel is also given the picker.
 * For a user that already exists, the roles are read from the server in the background and replace
 * chosen when they arrive. Only okPressed writes chosen back into the model. setModel must be
 * called before open, and setContext after setModel, because setModel resets the database.
 */
package t3.eldanex.gui.access;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.gui.dialogs.BaseDialog;
import t3.utils.data.model.RoleEntry;
import t3.utils.data.model.UserEntry;
import t3.utils.swt.SwtUtils;

/**
 * Dialog to choose the roles of a user: the roles of a database, checked as the user holds them,
 * and with {@link AccessCommands.RoleScope#ALL_DATABASES} a search for roles of the other
 * databases. OK writes the chosen roles into the model user; the caller grants and revokes the
 * difference, or creates the user with them.
 */
class UserRolesDialog extends BaseDialog {

	private final boolean existingUser;
	private final AccessCommands accessManager;
	private UserEntry model;
	private String database;
	private AccessCommands.RoleScope scope = AccessCommands.RoleScope.DATABASE;
	/**
	 * The working selection, shared by the picker and okPressed; the model stays unchanged until
	 * OK.
	 */
	private final List<RoleEntry> chosen = new ArrayList<>();

	/**
	 * @param existingUser whether the user exists on the server; its roles are then read again
	 *                     when the dialog opens
	 */
	UserRolesDialog(Shell shell, boolean existingUser, AccessCommands accessManager) {
		super(shell, "access.rolesDialog", true);
		this.existingUser = existingUser;
		this.accessManager = accessManager;
	}

	/** The user whose roles are chosen. */
	void setModel(UserEntry model) {
		this.model = model;
		this.database = model.getDatabase();
	}

	/** The database whose roles are listed, and whether other databases can be searched. */
	void setContext(String database, AccessCommands.RoleScope scope) {
		this.database = database;
		this.scope = scope;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The title needs the model, so setModel must be called before the dialog is opened.
		setDialogTitle("Roles of " + model.getQualifiedName());
		Composite area = (Composite) super.createDialogArea(parent);
		Composite body = new Composite(area, SWT.NONE);
		body.setLayout(new GridLayout(1, false));
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Cleared first so that rebuilding the area starts again from the model's roles.
		chosen.clear();
		chosen.addAll(model.getRoles());
		new Label(body, SWT.NONE).setText("Roles in database " + database + ":");
		RolePicker picker = new RolePicker(body, accessManager, database, chosen);
		picker.composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		if (scope == AccessCommands.RoleScope.ALL_DATABASES) {
			new Label(body, SWT.NONE).setText("Roles of other databases:");
			RoleSearchPanel search = new RoleSearchPanel(body, accessManager, picker);
			search.composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		}
		if (existingUser) {
			// The user is read again so the checks show the roles the server holds now.
			String name = model.getName();
			String userDatabase = model.getDatabase();
			// If the server returns no user, the checks keep showing the model's roles.
			AccessCommands.async(() -> accessManager.getUser(userDatabase, name)).thenAccept(current -> {
				if (current != null) {
					SwtUtils.asyncExec(() -> {
						// The dialog may have closed before the server answered, so the widgets
						// are checked first.
						if (!picker.composite.isDisposed()) {
							chosen.clear();
							chosen.addAll(current.getRoles());
							new PickerRefreshCallback(picker).apply(current);
						}
					});
				}
			});
		}
		return area;
	}

	@Override
	protected void okPressed() {
		// The model's own role list is emptied and refilled in place, so holders of that list see
		// the chosen roles.
		model.getRoles().clear();
		model.getRoles().addAll(chosen);
		super.okPressed();
	}
}
