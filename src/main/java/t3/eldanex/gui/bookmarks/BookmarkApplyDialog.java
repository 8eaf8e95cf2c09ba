/*
 * Lets the user pick an open tab for a saved query and applies the query there. The dialog area
 * collects the live tabs of every connection picker: collection tabs for a collection query, SQL
 * tabs for an SQL one. Each is listed by database and collection, or by database alone. okPressed
 * closes the dialog, brings the chosen tab forward and hands the query to it.
 */
package t3.eldanex.gui.bookmarks;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.BaseTab;
import app.utils.gui.dialogs.BaseDialog;
import t3.eldanex.gui.sqltab.SqlTab;
import t3.sharing.BookmarkQuery;
import t3.utils.query.QueryModel;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.tabs.ActiveView;
import t3.utils.swt.tabs.ConnectionPicker;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Opens a saved collection query in one of the open collection tabs: the user picks the tab (the
 * active one first), the query goes into its query row and runs. A saved SQL query (a
 * {@link BookmarkQuery} with the SQL type) goes into the editor of the SQL tab picked. {@link #open()} returns the
 * ordinal of {@link t3.utils.usage.events.bookmarks.ResourceLocation}: {@code OK} (0) once the
 * query was applied in a collection tab, {@code CANCEL} (1) when it was not.
 */
public class BookmarkApplyDialog extends BaseDialog {

	private final QueryModel query;
	/**
	 * The listed tabs in list order; an index here is the same index in tabList.
	 */
	private final List<Control> tabs = new ArrayList<>();

	/** The saved SQL query to open, or null for a collection query. */
	private final t3.eldanex.gui.sqltab.SqlQuery sqlQuery;
	private org.eclipse.swt.widgets.List tabList;

	public BookmarkApplyDialog(Shell shell, QueryModel query) {
		super(shell, "BookmarkApplyDialog", true);
		this.query = query;
		// Decided once here, it picks the kind of tab listed, the texts shown and how okPressed
		// applies the query.
		this.sqlQuery = BookmarkSettings.sqlQueryOf(query);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Open Query " + (query.getName() == null ? "" : query.getName()));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite content = new Composite(area, SWT.NONE);
		content.setLayout(GridLayoutBuilder.create().build());
		content.setLayoutData(GridDataBuilder.create().fill(true, true).build());
		ActiveView active = null;
		for (ConnectionPicker picker : ConnectionPicker.getAll()) {
			if (!picker.isDisposed()) {
				// Only the first live picker's active view is kept; it is used below to preselect
				// its tab.
				active = active == null ? picker.getActiveView() : active;
				picker.getTabControls().stream().filter(sqlQuery == null ? BaseTab.class::isInstance : SqlTab.class::isInstance)
						.filter(tab -> !tab.isDisposed()).forEach(tabs::add);
			}
		}
		new Label(content, SWT.WRAP).setText(sqlQuery == null
				? (tabs.isEmpty() ? "Please open a collection tab to run the query in." : "Run the query in the collection tab:")
				: (tabs.isEmpty() ? "Please open an SQL tab to open the query in." : "Open the query in the SQL tab:"));
		tabList = new org.eclipse.swt.widgets.List(content, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		tabList.setLayoutData(GridDataBuilder.create().fill(true, true).hint(400, 150).build());
		tabs.forEach(tab -> tabList.add(tab instanceof BaseTab collectionTab
				? collectionTab.getDatabaseName() + "." + collectionTab.getCollectionName()
				: ((SqlTab) tab).getDatabase()));
		// When the active view is not among the listed tabs, indexOf gives -1 and the first entry
		// is selected.
		int selected = tabs.indexOf(active);
		tabList.select(Math.max(selected, 0));
		// A double-click or Enter on an entry acts like the OK button.
		tabList.addListener(SWT.DefaultSelection, event -> okPressed());
		tabList.addListener(SWT.Selection, event -> updateButtons());
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, sqlQuery == null ? "Run" : "Open", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		updateButtons();
	}

	private void updateButtons() {
		if (getButton(IDialogConstants.OK_ID) != null) {
			// OK stays disabled when no tab is listed or none is selected; the null check covers
			// calls made before the button exists.
			getButton(IDialogConstants.OK_ID).setEnabled(tabList.getSelectionIndex() >= 0 && !tabs.isEmpty());
		}
	}

	@Override
	protected void okPressed() {
		int index = tabList.getSelectionIndex();
		// An out-of-range index, as with an empty list, returns without closing the dialog.
		if (index < 0 || index >= tabs.size()) {
			return;
		}
		Control tab = tabs.get(index);
		// The dialog is closed before the tab is brought forward and the query applied.
		super.okPressed();
		for (ConnectionPicker picker : ConnectionPicker.getAll()) {
			if (picker.findItem(tab) != null) {
				picker.selectControl(tab);
			}
		}
		// An SQL tab shows the saved SQL query with false as its flag; a collection tab gets the
		// query model with true.
		if (tab instanceof SqlTab sqlTab) {
			sqlTab.showItem(sqlQuery, false);
		} else {
			((BaseTab) tab).applyItem(query, true);
		}
	}
}
