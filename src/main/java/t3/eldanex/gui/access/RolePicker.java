/*
 * Builds a checkbox table of grantable roles with a status line and a Reload button, and keeps a
 * role list owned by the caller in step with the checks. Roles are read from the server in the
 * background and cached. refreshView merges them with the caller's list, so every role in that
 * list shows as checked, even ones the server list lacks. Other panels add roles through addRole.
 */
package t3.eldanex.gui.access;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import t3.utils.data.model.RoleEntry;
import t3.utils.swt.SwtUtils;

/**
 * A checked list of the roles that can be granted in a database (the server's roles, built-in
 * ones included) with their descriptions. The checks show the roles in a list; checking
 * and unchecking changes the given role list (the roles of a user, or the roles a role inherits).
 */
class RolePicker {

	final Composite composite;
	final AccessCommands commands;
	final String database;
	final CheckboxTableViewer viewer;
	private final Label status;
	/**
	 * The caller's own list, changed in place by check events and addRole, so the caller sees the
	 * result without asking.
	 */
	private final List<RoleEntry> selection;
	/**
	 * Null until the first load finishes; until then refreshView shows nothing.
	 */
	private List<RoleEntry> roles;

	RolePicker(Composite parent, AccessCommands commands, String database, List<RoleEntry> selection) {
		this.commands = commands;
		this.database = database;
		this.selection = selection;

		composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);

		status = new Label(composite, SWT.WRAP);
		status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button reload = new Button(composite, SWT.PUSH);
		reload.setText("Reload");
		reload.addSelectionListener(new ReloadListener(this));

		viewer = CheckboxTableViewer.newCheckList(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		data.heightHint = 220;
		viewer.getTable().setLayoutData(data);
		viewer.getTable().setHeaderVisible(true);
		viewer.setContentProvider(ArrayContentProvider.getInstance());

		TableViewerColumn nameColumn = new TableViewerColumn(viewer, SWT.NONE);
		nameColumn.getColumn().setText("Role");
		nameColumn.getColumn().setWidth(180);
		nameColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				RoleEntry role = (RoleEntry) element;
				// Roles of the picker's own database show by bare name and others by qualified
				// name, so roles added from other databases can be told apart.
				return database.equals(role.getDatabase()) ? role.getName() : role.getQualifiedName();
			}
		});
		TableViewerColumn descriptionColumn = new TableViewerColumn(viewer, SWT.NONE);
		descriptionColumn.getColumn().setText("Description");
		descriptionColumn.getColumn().setWidth(380);
		descriptionColumn.setLabelProvider(new RoleLabelProvider(this));

		viewer.addCheckStateListener(event -> {
			RoleEntry role = (RoleEntry) event.getElement();
			if (event.getChecked()) {
				// The contains check keeps a role from entering the list twice.
				if (!selection.contains(role)) {
					selection.add(role);
				}
			} else {
				selection.remove(role);
			}
		});
		// The first load starts at the end of construction, once the status label and viewer exist
		// for the callback to update.
		reload(false);
	}

	/**
	 * Reads the roles again in the background; without {@code force} the roles already read are
	 * kept. If the server cannot list roles, the built-in roles are offered.
	 */
	void reload(boolean force) {
		if (roles != null && !force) {
			refreshView();
			return;
		}
		status.setText("Loading roles...");
		AccessCommands.async(() -> commands.listRoles(database, AccessCommands.RoleScope.DATABASE, true, false))
				.whenComplete((list, error) -> SwtUtils.asyncExec(() -> {
					// The picker can be disposed while roles load, for example when its dialog
					// closes, so this is checked before any widget is touched.
					if (composite.isDisposed()) {
						return;
					}
					if (error != null) {
						Logger.warn(error, "Could not list the roles of {}", database);
						// The fallback list is cached like a real result, so later reloads without
						// force keep showing it.
						roles = RoleEntry.builtInRoles(database);
						status.setText("Could not read the server's roles; showing the built-in roles.");
						status.setToolTipText(String.valueOf(error.getCause() != null ? error.getCause().getMessage() : error.getMessage()));
					} else {
						roles = list;
						status.setText(list.size() + " roles in database " + database);
						status.setToolTipText(null);
					}
					// The status text has changed length, so the layout is redone before the table
					// is refilled.
					composite.layout(true, true);
					refreshView();
				}));
	}

	/** Shows the roles again, checked as the list holds them. */
	void refreshView() {
		if (composite.isDisposed() || roles == null) {
			return;
		}
		// Server roles come first in their own order, then caller roles the server list lacks,
		// with duplicates dropped by RoleEntry equality. Example: server roles a and b plus a
		// checked role x from another database give rows a, b, x.
		Set<RoleEntry> input = new LinkedHashSet<>(roles);
		input.addAll(selection);
		viewer.setInput(new ArrayList<>(input));
		viewer.setCheckedElements(selection.toArray());
	}

	/** Adds a role to the list and checks it. */
	void addRole(RoleEntry role) {
		if (!selection.contains(role)) {
			selection.add(role);
		}
		refreshView();
	}

	/** The checked roles. */
	List<RoleEntry> getCheckedRoles() {
		List<RoleEntry> checked = new ArrayList<>();
		// Reads the viewer's check state rather than the caller's list.
		for (Object element : viewer.getCheckedElements()) {
			checked.add((RoleEntry) element);
		}
		return checked;
	}
}
