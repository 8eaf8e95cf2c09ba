/*
 * Shows one database's users in a tree whose user rows expand into GrantedRole rows, and runs user
 * commands on whatever connection getConnection finds. Every change goes through runCommand or
 * runBatch, which work off the UI thread through AccessCommands.async, report failures back on the
 * UI thread and end with refresh. The tree is therefore only ever rebuilt from a fresh listUsers
 * result. The toolbar, keys, double click and context menu all call the same action methods, and
 * each returns early on a read-only connection or an unsuitable selection. Copied users sit in
 * static fields so that a tab of another database or connection can paste them.
 */
package t3.eldanex.gui.access;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoClient;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionRegistry;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.data.model.RoleEntry;
import t3.utils.data.model.UserEntry;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.tabs.ActiveView;

/**
 * The users tab of a database: lists the database's users with their roles (a user row expands
 * to one row per granted role) and adds, edits, drops, copies and pastes users and grants and
 * revokes roles, through the server's user commands.
 */
public class UserTabView extends ActiveView {

	/** Users copied in any users tab, for pasting into another database or connection. */
	static final List<UserEntry> copiedUsers = new ArrayList<>();

	/** The commands of the server the users were copied from, to read their roles' definitions. */
	private static AccessCommands copiedFrom;

	/** A role row under a user row. */
	record GrantedRole(UserEntry user, RoleEntry role) {
	}

	/**
	 * Lets a tab restored before its connection was open find that connection later, and is what
	 * getComponentState saves.
	 */
	private final UUID connectionId;
	/**
	 * Replaced by getConnection as soon as a connected instance is registered under connectionId.
	 */
	private Connection2 connection;
	private final String database;
	final AccessCommands commands;
	final TreeViewer viewer;
	final Tree userTable;
	private final Label status;
	/**
	 * Swapped for a new list on each refresh and never edited in place; it is the viewer's input.
	 */
	private List<UserEntry> users = new ArrayList<>();

	/**
	 * @param connection the connection; may be null when restored before it is connected, then
	 *                   it is looked up by id on each command
	 * @param connectionId the id of the connection's settings
	 * @param database the database whose users are shown
	 */
	public UserTabView(Composite parent, Connection2 connection, UUID connectionId, String database) {
		super(parent, SWT.NONE);
		this.connection = connection;
		// When a connection is given, its id is used and the connectionId argument is ignored.
		this.connectionId = connection != null ? connection.getId() : connectionId;
		this.database = database;
		// The supplier asks getConnection on every call, so commands follow a connection that is
		// opened or replaced after the tab was built.
		this.commands = new AccessCommands(clientSupplier());

		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);

		ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
		toolBar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		addToolItem(toolBar, "Add User...", IconName.Add, this::addUser);
		addToolItem(toolBar, "Edit...", IconName.Edit, this::editSelected);
		// A value still being edited in a cell is applied before the selection is dropped.
		addToolItem(toolBar, "Drop", IconName.Delete, () -> {
			finishEditing();
			dropSelected();
		});
		addToolItem(toolBar, "Grant Roles...", IconName.Role, this::grantRoles);
		addToolItem(toolBar, "Refresh", IconName.Refresh, this::refresh);

		status = new Label(this, SWT.NONE);
		status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		viewer = new TreeViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		userTable = viewer.getTree();
		userTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		userTable.setHeaderVisible(true);
		userTable.setLinesVisible(true);
		viewer.setContentProvider(new UserContentProvider());
		addColumn("User / Role", 220, this::firstColumnText);
		addColumn("Database", 120, element -> element instanceof UserEntry u ? u.getDatabase()
				: ((GrantedRole) element).role().getDatabase());
		addColumn("Roles / Description", 320, element -> {
			if (element instanceof UserEntry u) {
				return u.getRolesText();
			}
			String description = ((GrantedRole) element).role().getDescription();
			return description == null ? "" : description;
		});
		addColumn("Mechanisms", 200, element -> element instanceof UserEntry u ? String.join(", ", u.getMechanisms()) : "");
		addColumn("Custom data", 200, element -> element instanceof UserEntry u && u.getCustomData() != null
				? u.getCustomData().toJson() : "");

		Menu menu = new Menu(userTable);
		menu.addMenuListener(new UserContextMenu(this, menu));
		userTable.setMenu(menu);
		viewer.addDoubleClickListener(event -> editSelected());
		userTable.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				handleKey(e);
			}
		});
		// The viewer starts with the empty list; refresh swaps in the loaded users once they
		// arrive.
		viewer.setInput(users);
		refresh();
	}

	/** Opens the users tab of a database of an open connection. */
	public UserTabView(Composite parent, Connection2 connection, String database) {
		this(parent, connection, null, database);
	}

	/** Restores the tab from its saved state; the parent comes as argument "parent". */
	public UserTabView(DeleteStageListener state, ArgumentMap args) {
		// A restored tab has no connection object and looks the connection up by its saved id.
		this((Composite) args.get("parent"), null, parseId(state.get("connectionId")), (String) state.get("database"));
	}

	private static UUID parseId(Object value) {
		try {
			// A missing or malformed id gives null, and getConnection then has nothing to look up.
			return value == null ? null : UUID.fromString(value.toString());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private Supplier<MongoClient> clientSupplier() {
		return () -> {
			Connection2 current = getConnection();
			return current == null ? null : current.getClient();
		};
	}

	/** The open connection, looked up again if it was not open before. */
	Connection2 getConnection() {
		// A stored connection that is still connected is kept. Otherwise the registry is asked by
		// id, and the old value stays if the registry has nothing.
		if ((connection == null || !connection.isConnected()) && connectionId != null && ConnectionRegistry.getInstance() != null) {
			Connection2 open = ConnectionRegistry.getInstance().getConnection(connectionId);
			if (open != null) {
				connection = open;
			}
		}
		return connection;
	}

	public String getDatabase() {
		return database;
	}

	@Override
	public ComponentState getComponentState() {
		DeleteStageListener state = new DeleteStageListener();
		// A tab without an id saves null rather than failing.
		state.put("connectionId", connectionId == null ? null : connectionId.toString());
		state.put("database", database);
		return state;
	}

	private void addToolItem(ToolBar toolBar, String text, IconName icon, Runnable action) {
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setText(text);
		item.setToolTipText(text);
		item.setImage(IconFactory.getImage(icon));
		item.addListener(SWT.Selection, e -> action.run());
	}

	private void addColumn(String title, int width, java.util.function.Function<Object, String> text) {
		TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return text.apply(element);
			}
		});
	}

	private String firstColumnText(Object element) {
		if (element instanceof UserEntry u) {
			return u.getName();
		}
		RoleEntry role = ((GrantedRole) element).role();
		return role.getName();
	}

	private void handleKey(KeyEvent e) {
		if (e.keyCode == SWT.DEL) {
			// Delete revokes only when the selection holds role rows and no user rows; otherwise
			// it drops, and dropping ignores role rows.
			if (!getSelectedRoles().isEmpty() && getSelectedUsers().isEmpty()) {
				revokeRole();
			} else {
				finishEditing();
				dropSelected();
			}
		} else if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
			editSelected();
		} else if ((e.stateMask & SWT.MOD1) != 0 && (e.keyCode == 'c' || e.keyCode == 'C')) {
			copySelected();
		} else if ((e.stateMask & SWT.MOD1) != 0 && (e.keyCode == 'v' || e.keyCode == 'V')) {
			if (!copiedUsers.isEmpty() && !isReadOnly()) {
				pasteUsers();
			}
		} else if (e.keyCode == SWT.F5) {
			refresh();
		}
	}

	/** The selected user rows. */
	List<UserEntry> getSelectedUsers() {
		List<UserEntry> selected = new ArrayList<>();
		for (Object element : ((IStructuredSelection) viewer.getSelection()).toList()) {
			if (element instanceof UserEntry u) {
				selected.add(u);
			}
		}
		return selected;
	}

	/** The selected role rows. */
	List<GrantedRole> getSelectedRoles() {
		List<GrantedRole> selected = new ArrayList<>();
		for (Object element : ((IStructuredSelection) viewer.getSelection()).toList()) {
			if (element instanceof GrantedRole r) {
				selected.add(r);
			}
		}
		return selected;
	}

	/** Whether the connection allows no changes. */
	boolean isReadOnly() {
		Connection2 current = getConnection();
		return current != null && current.getInfo() != null && current.getInfo().isReadOnly();
	}

	/**
	 * The enablement of the context menu's items: allow_edit, allow_drop, copy_user, allow_grant,
	 * allow_revoke.
	 */
	Map<String, Boolean> getMenuFlags() {
		List<UserEntry> selectedUsers = getSelectedUsers();
		List<GrantedRole> selectedRoles = getSelectedRoles();
		boolean writable = !isReadOnly();
		Map<String, Boolean> flags = new LinkedHashMap<>();
		// Edit and grant need exactly one selected user, drop needs at least one, and copy needs
		// at least one but is also allowed on a read-only connection.
		flags.put("allow_edit", writable && selectedUsers.size() == 1);
		flags.put("allow_drop", writable && !selectedUsers.isEmpty());
		flags.put("copy_user", !selectedUsers.isEmpty());
		flags.put("allow_grant", writable && selectedUsers.size() == 1);
		flags.put("allow_revoke", writable && !selectedRoles.isEmpty());
		return flags;
	}

	/** Applies a value still being edited in a cell of the table. */
	void finishEditing() {
		if (viewer.isCellEditorActive()) {
			viewer.applyEditorValue();
		}
	}

	/** Reads the users of the database again. */
	@Override
	public void refresh() {
		if (isDisposed()) {
			return;
		}
		status.setText("Loading users of " + database + "...");
		AccessCommands.async(() -> commands.listUsers(database, false)).whenComplete((list, error) -> SwtUtils.asyncExec(() -> {
			if (isDisposed()) {
				return;
			}
			if (error != null) {
				// The cause is shown when there is one, so the server's message is not hidden
				// behind a wrapping exception.
				Throwable cause = error.getCause() != null ? error.getCause() : error;
				Logger.warn(cause, "Could not list the users of {}", database);
				status.setText("Could not list the users: " + cause.getMessage());
				// After a failure the tree is emptied rather than left with users that may be
				// stale.
				users = new ArrayList<>();
			} else {
				users = new ArrayList<>(list);
				status.setText(users.size() + (users.size() == 1 ? " user" : " users") + " in database " + database);
			}
			viewer.setInput(users);
			layout(true, true);
		}));
	}

	/** The users currently listed. */
	List<UserEntry> getUsers() {
		return users;
	}

	/** Asks for a new user and creates it. */
	void addUser() {
		if (isReadOnly()) {
			return;
		}
		// The new entry has an empty name, so the dialog opens with OK disabled.
		UserDialog dialog = new UserDialog(getShell(), commands, new UserEntry("", database), true);
		if (dialog.open() == Window.OK) {
			UserEntry user = dialog.getUser();
			runCommand("Add User", () -> commands.createUser(user));
		}
	}

	/** Edits the selected user: password, custom data and roles. */
	void editSelected() {
		List<UserEntry> selected = getSelectedUsers();
		if (selected.size() != 1 || isReadOnly()) {
			return;
		}
		// The dialog works on a new entry made from the selected one; the command runs only after
		// OK.
		UserDialog dialog = new UserDialog(getShell(), commands, selected.get(0), false);
		if (dialog.open() == Window.OK) {
			UserEntry user = dialog.getUser();
			runCommand("Edit User", () -> commands.updateUser(user));
		}
	}

	/** Drops the selected users after asking. */
	void dropSelected() {
		List<UserEntry> selected = getSelectedUsers();
		if (selected.isEmpty() || isReadOnly()) {
			return;
		}
		String names = String.join(", ", selected.stream().map(UserEntry::getQualifiedName).toList());
		if (!MessageBoxes.askYesNo(getShell(), "Drop Users", "Drop " + (selected.size() == 1 ? "user " : "users ") + names + "?")) {
			return;
		}
		runBatch("Drop Users", selected, user -> commands.dropUser(user.getDatabase(), user.getName()));
	}

	/** Grants roles to the selected user, picked from the database's roles. */
	void grantRoles() {
		List<UserEntry> selected = getSelectedUsers();
		if (selected.size() != 1 || isReadOnly()) {
			return;
		}
		UserEntry user = selected.get(0);
		// The dialog edits this entry; user still holds the roles as listed in the tree.
		UserEntry edited = new UserEntry(user);
		UserRolesDialog dialog = new UserRolesDialog(getShell(), true, commands);
		dialog.setModel(edited);
		dialog.setContext(database, AccessCommands.RoleScope.ALL_DATABASES);
		if (dialog.open() != Window.OK) {
			return;
		}
		runCommand("Grant Roles", () -> {
			// The dialog checked the roles the server holds now, not those listed here.
			UserEntry current = commands.getUser(user.getDatabase(), user.getName());
			// If the user can no longer be read, the roles from the tree are used as held.
			List<RoleEntry> held = current == null ? user.getRoles() : current.getRoles();
			List<RoleEntry> granted = new ArrayList<>(edited.getRoles());
			granted.removeAll(held);
			List<RoleEntry> revoked = new ArrayList<>(held);
			revoked.removeAll(edited.getRoles());
			if (!granted.isEmpty()) {
				// Grants run before revokes; if the grant fails, nothing is revoked and runCommand
				// shows the error.
				commands.grantRolesToUser(user, granted);
			}
			if (!revoked.isEmpty()) {
				commands.revokeRolesFromUser(user, revoked);
			}
		});
	}

	/** Revokes the selected role rows from their users after asking. */
	void revokeRole() {
		List<GrantedRole> selected = getSelectedRoles();
		if (selected.isEmpty() || isReadOnly()) {
			return;
		}
		String names = String.join(", ", selected.stream().map(r -> r.role().getQualifiedName() + " from " + r.user().getName()).toList());
		if (!MessageBoxes.askYesNo(getShell(), "Revoke Roles", "Revoke " + names + "?")) {
			return;
		}
		runCommand("Revoke Roles", () -> {
			// One revoke per row; a failure stops the remaining rows, and refresh then shows what
			// was done.
			for (GrantedRole granted : selected) {
				commands.revokeRolesFromUser(granted.user(), List.of(granted.role()));
			}
		});
	}

	/** Copies the selected users for pasting. */
	void copySelected() {
		List<UserEntry> selected = getSelectedUsers();
		if (selected.isEmpty()) {
			return;
		}
		copiedUsers.clear();
		// The copies are kept, not the listed entries, so a later refresh of this tab does not
		// change what is pasted.
		selected.forEach(u -> copiedUsers.add(new UserEntry(u)));
		// Kept together with the users, so the paste dialog reads their roles from the source
		// server even when it is another connection.
		copiedFrom = commands;
	}

	/**
	 * Creates the copied users in this database. The paste dialog asks a name and a password for
	 * each (passwords cannot be read from the server) and which roles to assign; roles missing in
	 * this database are created there as they are assigned.
	 */
	void pasteUsers() {
		if (copiedUsers.isEmpty() || isReadOnly()) {
			return;
		}
		// The dialog gets its own list, so a copy made in another tab while it is open does not
		// change it.
		PasteUsersDialog dialog = new PasteUsersDialog(getShell(), copiedFrom, commands, database, new ArrayList<>(copiedUsers));
		int result = dialog.open();
		if (result != Window.OK) {
			// Roles created while assigning stay; show them.
			refresh();
			return;
		}
		List<UserEntry> toCreate = new ArrayList<>();
		// Each stage's model holds the name, password and roles entered for one copied user.
		dialog.stages.forEach(stage -> toCreate.add(stage.getModel()));
		runBatch("Paste Users", toCreate, commands::createUser);
	}

	/** Runs a command in the background, shows a failure, then lists the users again. */
	private void runCommand(String title, Runnable command) {
		// The command's exception reaches whenComplete as error, and its cause, when present, is
		// what the user sees.
		AccessCommands.async(() -> {
			command.run();
			return null;
		}).whenComplete((ignored, error) -> SwtUtils.asyncExec(() -> {
			if (isDisposed()) {
				return;
			}
			if (error != null) {
				MessageBoxes.showErrorException(getShell(), title, error.getCause() != null ? error.getCause() : error);
			}
			refresh();
		}));
	}

	/**
	 * Runs a command for each user in the background, then reports the users it failed for and
	 * lists the users again.
	 */
	private void runBatch(String title, List<UserEntry> batch, Consumer<UserEntry> command) {
		AccessCommands.async(() -> {
			List<UserResult> results = new ArrayList<>();
			// Each user's failure is caught on its own, so one failed user does not stop the rest
			// of the batch.
			for (UserEntry user : batch) {
				try {
					command.accept(user);
					results.add(new UserResult(this, user));
				} catch (RuntimeException e) {
					results.add(new UserResult(this, user, e));
				}
			}
			return results;
		}).whenComplete((results, error) -> SwtUtils.asyncExec(() -> {
			if (isDisposed()) {
				return;
			}
			// error is set only when the task as a whole fails; per-user failures come back as
			// Failed results.
			if (error != null) {
				MessageBoxes.showErrorException(getShell(), title, error.getCause() != null ? error.getCause() : error);
			} else {
				List<String> failures = new ArrayList<>();
				for (UserResult result : results) {
					if (result.getStatus() == UserResultStatus.Failed) {
						// Failed results are only made by the constructor that sets error, so
						// getError is not null here.
						failures.add(result.getValue().getQualifiedName() + ": " + result.getError().getMessage());
					}
				}
				if (!failures.isEmpty()) {
					MessageBoxes.showError(getShell(), title, String.join("\n", failures));
				}
			}
			refresh();
		}));
	}

	/** Users, each with its granted roles as children. */
	private static final class UserContentProvider implements ITreeContentProvider {

		@Override
		public Object[] getElements(Object input) {
			// The input is the users list that refresh hands to setInput.
			return ((List<?>) input).toArray();
		}

		@Override
		public Object[] getChildren(Object parent) {
			if (parent instanceof UserEntry user) {
				// Role rows are made anew on each call, one per role in the user's list.
				return user.getRoles().stream().map(r -> new GrantedRole(user, r)).toArray();
			}
			return new Object[0];
		}

		@Override
		public Object getParent(Object element) {
			return element instanceof GrantedRole r ? r.user() : null;
		}

		@Override
		public boolean hasChildren(Object element) {
			// Users without roles show no expander.
			return element instanceof UserEntry user && !user.getRoles().isEmpty();
		}
	}
}
