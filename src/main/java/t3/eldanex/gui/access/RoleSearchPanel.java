/*
 * Runs a name search over the roles of every database each time the search text changes, and lists
 * the matches by qualified name; Add or a double click hands the selected matches to a role
 * picker. The results for each search text are cached in resultsByKey, which SearchResultsCallback
 * fills, so a repeated text skips the server.
 */
package t3.eldanex.gui.access;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.utils.data.model.RoleEntry;
import t3.utils.swt.SwtUtils;

/**
 * Search for roles in all databases of the server by part of their name. Results are read in the
 * background and kept per search text; the chosen results are added to a role picker.
 */
class RoleSearchPanel {

	final Composite composite;
	final Text searchText;
	/**
	 * Keys are the trimmed search texts as typed, so Read and read are cached separately even
	 * though they match the same roles.
	 */
	final Map<String, List> resultsByKey = new HashMap<>();
	private final AccessCommands accessManager;
	private final RolePicker picker;
	private final ListViewer results;

	RoleSearchPanel(Composite parent, AccessCommands accessManager, RolePicker picker) {
		this.accessManager = accessManager;
		this.picker = picker;
		composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);

		searchText = new Text(composite, SWT.BORDER | SWT.SEARCH);
		searchText.setMessage("Role name");
		searchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button add = new Button(composite, SWT.PUSH);
		add.setText("Add");

		results = new ListViewer(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		data.heightHint = 90;
		results.getList().setLayoutData(data);
		results.setContentProvider(ArrayContentProvider.getInstance());
		results.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((RoleEntry) element).getQualifiedName();
			}
		});

		// Every change starts a search, so typing r, re and rea one letter at a time can start
		// three server calls, each cached under its own key.
		searchText.addModifyListener(e -> search(searchText.getText().trim()));
		add.addListener(SWT.Selection, e -> addSelected());
		results.addDoubleClickListener(e -> addSelected());
	}

	/** Shows the cached results of a search, or starts it. */
	private void search(String key) {
		if (key.isEmpty()) {
			// Clearing the text empties the list without a server call.
			results.setInput(List.of());
			return;
		}
		if (resultsByKey.containsKey(key)) {
			showResults(key);
			return;
		}
		String lowerKey = key.toLowerCase(Locale.ROOT);
		// All roles of all databases are fetched and then filtered by substring of the bare name,
		// ignoring case and locale, so READ matches a role named readWrite.
		AccessCommands.async(() -> accessManager.listRoles(null, AccessCommands.RoleScope.ALL_DATABASES, true, false).stream()
				.filter(role -> role.getName().toLowerCase(Locale.ROOT).contains(lowerKey)).toList())
				.whenComplete((list, error) -> SwtUtils.asyncExec(() -> {
					if (error != null) {
						Logger.warn(error, "Could not search the roles for {}", key);
						// Failures are not cached, so typing the same text again retries; the
						// error shows as the search field's tooltip.
						if (!composite.isDisposed()) {
							searchText.setToolTipText("Could not search the roles: " + (error.getCause() != null ? error.getCause().getMessage() : error.getMessage()));
						}
						return;
					}
					new SearchResultsCallback(this, key).apply(list);
				}));
	}

	/** Shows the cached results of the given search text. */
	void showResults(String key) {
		List list = resultsByKey.get(key);
		results.setInput(list == null ? List.of() : list);
	}

	private void addSelected() {
		for (Object element : ((IStructuredSelection) results.getSelection()).toList()) {
			// The picker ignores roles it already holds, so adding the same match twice leaves one
			// entry.
			picker.addRole((RoleEntry) element);
		}
	}
}
