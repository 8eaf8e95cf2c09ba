/*
 * A modal dialog that holds a saved-queries tab and a history tab in a tab folder, and forwards
 * its buttons to whichever tab is selected. Load calls the selected tab's applySelected, and Load
 * as Default calls its openSelected. Neither call closes the dialog here, so closing depends on a
 * tab calling notifyChanged. The tabs are built in the constructor, before any widget exists, and
 * their contents are created later in createDialogArea; switching tabs calls refreshSelection on
 * the tab now shown.
 */
package t3.utils.querypanel;

import java.util.Optional;
import java.util.function.BiConsumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import app.utils.gui.dialogs.BaseDialog;
import t3.eldanex.gui.bookmarks.BookmarkItem;
import t3.eldanex.gui.queries.HistoryStore;
import t3.eldanex.gui.store.BookmarkStore;
import t3.utils.saved.ui.dialog.ResourceLocation;
import t3.utils.saved.ui.dialog.ShareMode;
import t3.utils.saved.ui.dialog.ShareOperation;
import t3.utils.swt.GridDataBuilder;

/**
 * The saved queries and history of a collection tab, holding the query panel's tabs: an entry
 * can be loaded, loaded as the collection's default query, or (from the history) saved. The tabs
 * tell it when they used an entry, and it closes.
 */
public class ChangeNotifier extends BaseDialog {

	/**
	 * Offset from CLIENT_ID so the custom button's id stays clear of JFace's standard ids.
	 */
	private static final int DEFAULT_ID = IDialogConstants.CLIENT_ID + 1;

	private final ResourceLocation location;
	private final ShareMode mode;
	final BookmarkTab bookmarkTab;
	final HistoryTab historyTab;
	private TabFolder folder;

	/**
	 * @param onOpen       told about the entry to load, and whether it is a saved query
	 * @param onSetDefault told about the entry to load as the default query
	 * @param onSave       told about a history entry to save as a query
	 */
	public <B extends BookmarkItem> ChangeNotifier(Shell shell, ResourceLocation location, ShareMode mode,
			Optional<String> initialFilter, HistoryStore history, BookmarkStore savedQueries,
			BiConsumer<B, Boolean> onOpen, BiConsumer<B, Boolean> onSetDefault, BiConsumer<ShareOperation, B> onSave) {
		super(shell, "SavedQueriesDialog", true);
		this.location = location;
		this.mode = mode;
		// The tabs hand on their entries with true for a saved query and false for one from the history.
		bookmarkTab = new BookmarkTab(this, location, savedQueries, onOpen, onSetDefault);
		// A null initialFilter becomes Optional.empty, so the history tab never receives null; the
		// history tab is also handed the bookmark tab.
		historyTab = new HistoryTab(this, location, history, onOpen, onSetDefault, onSave, bookmarkTab,
				initialFilter == null ? Optional.empty() : initialFilter);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(location.getTabName() + " Queries");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		folder = new TabFolder(area, SWT.TOP);
		folder.setLayoutData(GridDataBuilder.create().fill(true, true).hint(640, 420).build());
		// The order of these two calls puts the saved queries at index 0 and the history at index
		// 1, which setSelection and activeTab rely on.
		tab("Saved Queries", bookmarkTab);
		tab("History", historyTab);
		folder.setSelection(mode == ShareMode.HISTORY ? 1 : 0);
		folder.addListener(SWT.Selection, event -> activeTab().refreshSelection());
		return area;
	}

	private void tab(String text, QueryTabContent content) {
		TabItem item = new TabItem(folder, SWT.NONE);
		item.setText(text);
		item.setControl(content.createContents(folder));
	}

	private QueryTabContent activeTab() {
		// Any index other than 1, including -1 when no tab is selected, maps to the bookmark tab.
		return folder.getSelectionIndex() == 1 ? historyTab : bookmarkTab;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, DEFAULT_ID, "Load as Default", false);
		createButton(parent, IDialogConstants.OK_ID, "Load", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// The base handler only acts on the standard ids, so the custom button needs its own
		// branch.
		if (buttonId == DEFAULT_ID) {
			activeTab().openSelected();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	/** Load: the tab puts its selected entry in the collection tab (and closes the panel). */
	@Override
	protected void okPressed() {
		// super.okPressed is not called, so the dialog stays open until the tab calls
		// notifyChanged.
		activeTab().applySelected();
	}

	/** An entry of a tab was applied or opened: the panel is done. */
	public void notifyChanged() {
		close();
	}
}
