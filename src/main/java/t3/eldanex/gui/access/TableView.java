/*
 * Shows a database's roles in a table tab and drives add, edit, remove, copy and paste through a
 * toolbar, keys, a context menu and double click. Server calls run off the UI thread through
 * AccessCommands.async and report back through SwtUtils.asyncExec. Each change ends with a refresh
 * that reloads the table, even after a failure. The connection may be absent when the tab is
 * restored, so the commands resolve it by id at the moment they run.
 */
package t3.eldanex.gui.access;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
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
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoClient;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionRegistry;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.data.model.RoleEntry;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.tabs.ActiveView;

/**
 * The roles tab of a database: lists the database's roles (optionally with the built-in ones),
 * with their inherited roles and privileges, and adds, edits, removes, copies and pastes
 * user-defined roles through the server's role commands.
 */
public class TableView extends ActiveView {

	/** Roles copied in any roles tab, for pasting into another database or connection. */
	static final List<RoleEntry> copiedRoles = new ArrayList<>();

	/**
	 * Taken from the connection when one is given, otherwise the id passed in, which may be null.
	 */
	private final UUID connectionId;
	private Connection2 connection;
	private final String database;
	final AccessCommands commands;
	final TableViewer roleViewer;
	final ISelectionProvider selectionProvider;
	private final Label status;
	private final ToolItem builtInItem;
	/**
	 * Replaced by a new list on each refresh and set as the viewer's input.
	 */
	private List<RoleEntry> roles = new ArrayList<>();

	/**
	 * @param connection the connection; may be null when restored before it is connected, then
	 *                   it is looked up by id on each command
	 * @param connectionId the id of the connection's settings
	 * @param database the database whose roles are shown
	 * @param showBuiltIn whether the built-in roles are listed too
	 */
	public TableView(Composite parent, Connection2 connection, UUID connectionId, String database, boolean showBuiltIn) {
		super(parent, SWT.NONE);
		this.connection = connection;
		this.connectionId = connection != null ? connection.getId() : connectionId;
		this.database = database;
		// The supplier looks up the connection each time a command runs, so a tab restored before
		// connecting works once the connection opens.
		this.commands = new AccessCommands(clientSupplier());

		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);

		ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
		toolBar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		addToolItem(toolBar, "Add Role...", IconName.Add, this::addRole);
		addToolItem(toolBar, "Edit...", IconName.Edit, this::editSelected);
		// Any pending cell edit is applied before the removal, as with the Delete key.
		addToolItem(toolBar, "Remove", IconName.Delete, () -> {
			finishEditing();
			removeSelected();
		});
		addToolItem(toolBar, "Refresh", IconName.Refresh, this::refresh);
		builtInItem = new ToolItem(toolBar, SWT.CHECK);
		builtInItem.setText("Built-in roles");
		builtInItem.setToolTipText("Also list the built-in roles");
		builtInItem.setSelection(showBuiltIn);
		// Toggling the built-in check reloads from the server rather than filtering the current
		// list.
		builtInItem.addListener(SWT.Selection, e -> refresh());

		status = new Label(this, SWT.NONE);
		status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		roleViewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		selectionProvider = roleViewer;
		roleViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		roleViewer.getTable().setHeaderVisible(true);
		roleViewer.getTable().setLinesVisible(true);
		roleViewer.setContentProvider(ArrayContentProvider.getInstance());
		addColumn("Role", 180, role -> role.getName());
		addColumn("Database", 110, role -> role.getDatabase());
		addColumn("Kind", 80, role -> role.isBuiltIn() ? "built-in" : "custom");
		addColumn("Inherited roles", 220, role -> String.join(", ", role.getRoles().stream().map(RoleEntry::getQualifiedName).toList()));
		addColumn("Privileges", 360, role -> role.getPrivilegeSummary().replace('\n', ';'));
		addColumn("Description", 300, role -> role.getDescription() == null ? "" : role.getDescription());

		Menu menu = new Menu(roleViewer.getTable());
		menu.addMenuListener(new TableViewContextMenu(this, menu));
		roleViewer.getTable().setMenu(menu);
		roleViewer.addDoubleClickListener(event -> editSelected());
		roleViewer.getTable().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				handleKey(e);
			}
		});
		// The empty list is set first, so the table has an input before the background load
		// completes.
		roleViewer.setInput(roles);
		refresh();
	}

	/** Opens the roles tab of a database of an open connection. */
	public TableView(Composite parent, Connection2 connection, String database) {
		this(parent, connection, null, database, false);
	}

	/** Restores the tab from its saved state; the parent comes as argument "parent". */
	public TableView(RolesTabComponent state, ArgumentMap args) {
		// The connection is passed as null so that it is found later by id; a missing showBuiltIn
		// entry counts as false.
		this((Composite) args.get("parent"), null, parseId(state.get("connectionId")), (String) state.get("database"),
				Boolean.TRUE.equals(state.get("showBuiltIn")));
	}

	private static UUID parseId(Object value) {
		try {
			// A missing or malformed id becomes null, so getConnection can never find a connection
			// for this tab.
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
		// The lookup runs only when there is no live connection and there is an id to search by.
		// Example: a restored tab starts with null and keeps the registry's connection once one is
		// found; if the registry has none, the old connection is returned.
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
		RolesTabComponent state = new RolesTabComponent();
		// These keys and this flag are exactly what the restoring constructor reads back.
		state.put("connectionId", connectionId == null ? null : connectionId.toString());
		state.put("database", database);
		state.put("showBuiltIn", builtInItem.getSelection());
		return state;
	}

	private void addToolItem(ToolBar toolBar, String text, IconName icon, Runnable action) {
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setText(text);
		item.setToolTipText(text);
		item.setImage(IconFactory.getImage(icon));
		item.addListener(SWT.Selection, e -> action.run());
	}

	private void addColumn(String title, int width, Function<RoleEntry, String> text) {
		TableViewerColumn column = new TableViewerColumn(roleViewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return text.apply((RoleEntry) element);
			}
		});
	}

	private void handleKey(KeyEvent e) {
		if (e.keyCode == SWT.DEL) {
			// Delete does nothing unless every selected role is user-defined and the connection
			// allows changes.
			if (canRemove() && !isReadOnly()) {
				finishEditing();
				removeSelected();
			}
		} else if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
			editSelected();
		} else if ((e.stateMask & SWT.MOD1) != 0 && (e.keyCode == 'c' || e.keyCode == 'C')) {
			copySelected();
		} else if ((e.stateMask & SWT.MOD1) != 0 && (e.keyCode == 'v' || e.keyCode == 'V')) {
			if (!copiedRoles.isEmpty() && !isReadOnly()) {
				pasteRoles();
			}
		} else if (e.keyCode == SWT.F5) {
			refresh();
		}
	}

	/** The selected roles. */
	List<RoleEntry> getSelectedRoles() {
		List<RoleEntry> selected = new ArrayList<>();
		for (Object element : ((IStructuredSelection) roleViewer.getSelection()).toList()) {
			selected.add((RoleEntry) element);
		}
		return selected;
	}

	/** Whether the connection allows no changes. */
	boolean isReadOnly() {
		Connection2 current = getConnection();
		// A connection that cannot be found counts as writable.
		return current != null && current.getInfo() != null && current.getInfo().isReadOnly();
	}

	/**
	 * The label of the context menu's edit item: "Edit Role..." for one user-defined role, "View
	 * Role..." for one built-in role, empty when not exactly one role is selected.
	 */
	String getEditLabel() {
		List<RoleEntry> selected = getSelectedRoles();
		if (selected.size() != 1) {
			return "";
		}
		return selected.get(0).isBuiltIn() ? "View Role..." : "Edit Role...";
	}

	boolean canCopy() {
		return !getSelectedRoles().isEmpty();
	}

	/** Only user-defined roles can be removed. */
	boolean canRemove() {
		List<RoleEntry> selected = getSelectedRoles();
		// One built-in role in the selection blocks removal of the whole selection.
		return !selected.isEmpty() && selected.stream().noneMatch(RoleEntry::isBuiltIn);
	}

	/** Applies a value still being edited in a cell of the table. */
	void finishEditing() {
		if (roleViewer.isCellEditorActive()) {
			roleViewer.applyEditorValue();
		}
	}

	/** Reads the roles of the database again. */
	@Override
	public void refresh() {
		if (isDisposed()) {
			return;
		}
		// The check state is read here on the UI thread before the background call, since SWT
		// widgets may not be touched from other threads.
		boolean showBuiltIn = builtInItem.getSelection();
		status.setText("Loading roles of " + database + "...");
		AccessCommands.async(() -> commands.listRoles(database, AccessCommands.RoleScope.DATABASE, showBuiltIn, true))
				.whenComplete((list, error) -> SwtUtils.asyncExec(() -> {
					if (isDisposed()) {
						return;
					}
					if (error != null) {
						// The cause, when present, is logged and shown rather than the wrapping
						// exception.
						Throwable cause = error.getCause() != null ? error.getCause() : error;
						Logger.warn(cause, "Could not list the roles of {}", database);
						status.setText("Could not list the roles: " + cause.getMessage());
						// On failure the table is emptied, so no stale list stays beside the
						// error.
						roles = new ArrayList<>();
					} else {
						// The result is copied, so later changes to the tab's list leave the list
						// the commands returned untouched.
						roles = new ArrayList<>(list);
						status.setText(roles.size() + (roles.size() == 1 ? " role" : " roles") + " in database " + database);
					}
					roleViewer.setInput(roles);
					layout(true, true);
				}));
	}

	/** The roles currently listed. */
	List<RoleEntry> getRoles() {
		return roles;
	}

	/** Asks for a new role and creates it. */
	void addRole() {
		if (isReadOnly()) {
			return;
		}
		// The dialog only gathers the role; creation runs here, so the table refreshes afterwards.
		RoleDialog dialog = new RoleDialog(getShell(), commands, new RoleEntry("", database), true, false);
		if (dialog.open() == Window.OK) {
			RoleEntry role = dialog.getRole();
			runCommand("Add Role", () -> commands.createRole(role));
		}
	}

	/** Edits the selected user-defined role, or shows the selected built-in role. */
	void editSelected() {
		List<RoleEntry> selected = getSelectedRoles();
		if (selected.size() != 1) {
			return;
		}
		RoleEntry role = selected.get(0);
		// Built-in roles and read-only connections open the dialog for viewing, and then no
		// command runs.
		boolean viewOnly = role.isBuiltIn() || isReadOnly();
		RoleDialog dialog = new RoleDialog(getShell(), commands, role, false, viewOnly);
		if (dialog.open() == Window.OK && !viewOnly) {
			RoleEntry edited = dialog.getRole();
			runCommand("Edit Role", () -> commands.updateRole(edited));
		}
	}

	/** Drops the selected user-defined roles after asking. */
	void removeSelected() {
		if (!canRemove() || isReadOnly()) {
			return;
		}
		List<RoleEntry> selected = getSelectedRoles();
		String names = String.join(", ", selected.stream().map(RoleEntry::getQualifiedName).toList());
		// One role asks to drop role followed by its name; several list every qualified name after
		// roles.
		if (!MessageBoxes.askYesNo(getShell(), "Remove Roles", "Drop " + (selected.size() == 1 ? "role " : "roles ") + names + "?")) {
			return;
		}
		runCommand("Remove Roles", () -> {
			// Roles are dropped one at a time in selection order. The first failure ends the loop,
			// so earlier drops stay done and later roles stay in place, and the refresh shows the
			// result.
			for (RoleEntry role : selected) {
				commands.dropRole(role.getDatabase(), role.getName());
			}
		});
	}

	/** Copies the selected roles for pasting. */
	void copySelected() {
		List<RoleEntry> selected = getSelectedRoles();
		if (selected.isEmpty()) {
			return;
		}
		copiedRoles.clear();
		// Each entry is copied, so the pasted roles do not share entries with this tab's table.
		selected.forEach(r -> copiedRoles.add(new RoleEntry(r)));
	}

	/**
	 * Creates the copied user-defined roles in this database, with their privileges and inherited
	 * roles; privileges and inherited roles that referred to the role's own database are moved to
	 * this database. Built-in roles exist everywhere and are skipped.
	 */
	void pasteRoles() {
		if (copiedRoles.isEmpty() || isReadOnly()) {
			return;
		}
		List<RoleEntry> toCreate = new ArrayList<>();
		for (RoleEntry copied : copiedRoles) {
			// Built-in roles are skipped, so pasting only built-in roles runs an empty command
			// that still refreshes the table.
			if (copied.isBuiltIn()) {
				continue;
			}
			// The conversion to this database happens on the UI thread before the background run.
			RoleEntry role = AccessCommands.copyRoleTo(copied, database);
			toCreate.add(role);
		}
		runCommand("Paste Roles", () -> {
			for (RoleEntry role : toCreate) {
				// Roles are created in copied order; a failure stops the rest, and the roles
				// created before it remain.
				commands.createRole(role);
			}
		});
	}

	/** Runs a command in the background, shows a failure, then lists the roles again. */
	private void runCommand(String title, Runnable command) {
		AccessCommands.async(() -> {
			command.run();
			return null;
		}).whenComplete((ignored, error) -> SwtUtils.asyncExec(() -> {
			if (isDisposed()) {
				return;
			}
			if (error != null) {
				// Only the cause is shown when there is one, under the action's title.
				MessageBoxes.showErrorException(getShell(), title, error.getCause() != null ? error.getCause() : error);
			}
			// The refresh runs after failures too, so partial changes show in the table.
			refresh();
		}));
	}
}
