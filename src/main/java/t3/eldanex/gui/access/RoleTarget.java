/*
 * Handles the role side of pasting users into another database. It turns a role a pasted user
 * needs into a role on the target server and records it on that user's new model. The source
 * server's commands, when known, supply the role's full definition; otherwise the copied entry is
 * used.
 */
package t3.eldanex.gui.access;

import org.eclipse.swt.widgets.Shell;

import t3.utils.data.model.RoleEntry;

/**
 * Where the roles of pasted users are assigned: the target server's commands
 * ({@link #accessManager}), the target database ({@link #context}) and how far role names are
 * looked up ({@link #scope}). A role missing in the target is created from its definition on the
 * source server.
 */
class RoleTarget {

	final AccessCommands accessManager;
	final String context;
	final AccessCommands.RoleScope scope;
	private final AccessCommands source;
	private final PasteUsersDialog dialog;

	/**
	 * @param dialog the paste dialog, whose shell hosts messages
	 * @param source the commands of the server the users were copied from, or null if unknown
	 * @param accessManager the commands of the target server
	 * @param context the target database
	 */
	RoleTarget(PasteUsersDialog dialog, AccessCommands source, AccessCommands accessManager, String context,
			AccessCommands.RoleScope scope) {
		this.dialog = dialog;
		this.source = source;
		this.accessManager = accessManager;
		this.context = context;
		this.scope = scope;
	}

	Shell getShell() {
		return dialog.getShell();
	}

	/**
	 * Creates a role in the target database as the source server defines it (privileges and
	 * inherited roles moved to the target database), assigns it to the stage's user and returns
	 * it. Without a definition at the source the role is created with no privileges.
	 *
	 * @param role the role, already named for the target database
	 * @param stage the pasted user the role is assigned to
	 */
	RoleEntry createRole(RoleEntry role, PastedUser stage) {
		RoleEntry created;
		// Built-in roles exist in every database, so they are assigned as they are and nothing is
		// created.
		if (role.isBuiltIn()) {
			created = role;
		} else {
			String sourceDatabase = stage.source.getDatabase();
			// The definition is looked up in the database the copied user came from, under the
			// same role name; a null source or a missing definition falls back to the entry given.
			RoleEntry definition = source == null ? null : source.getRole(sourceDatabase, role.getName());
			RoleEntry copy = AccessCommands.copyRoleTo(definition != null ? definition : role, context);
			created = accessManager.createRole(copy);
		}
		// If createRole throws, the user model stays unchanged, because the role is added only
		// after it is created.
		if (!stage.getModel().getRoles().contains(created)) {
			stage.getModel().getRoles().add(created);
		}
		return created;
	}
}
