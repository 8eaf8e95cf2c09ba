/*
 * A modal dialog with a filter field and a single-selection list. The list shows entries from
 * either the history supplier or the saved query manager, depending on the mode. refill rebuilds
 * the widget list and the parallel shown list on every filter change and after a delete, so row i
 * always names shown.get(i). Open and Open as Default close the dialog, then hand the selected
 * entry on with a flag that is true in BOOKMARK mode. Save as Query and Delete leave the dialog
 * open.
 */
package t3.utils.saved.ui.dialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.gui.dialogs.BaseDialog;
import t3.eldanex.gui.bookmarks.BookmarkItem;
import t3.eldanex.gui.saved.SavedQueryManager;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Lists the saved queries or the run history of a tab kind, with a filter. Opening an entry hands
 * it to the tab; in history mode an entry can be saved as a query, in saved-query mode an entry
 * can be deleted.
 */
public class SavedQueriesDialog extends BaseDialog {

	/**
	 * Three custom ids past CLIENT_ID, distinct from each other and from JFace's OK and Cancel
	 * ids.
	 */
	private static final int SAVE_ID = IDialogConstants.CLIENT_ID + 1;
	private static final int DELETE_ID = IDialogConstants.CLIENT_ID + 2;
	private static final int DEFAULT_ID = IDialogConstants.CLIENT_ID + 3;

	private final ResourceLocation location;
	private final ShareMode mode;
	private final Optional<String> initialFilter;
	/**
	 * Asked again on every refill, so the history is current each time the filter changes; null
	 * gives an empty history.
	 */
	private final Supplier<? extends java.util.List<? extends BookmarkItem>> history;
	private final SavedQueryManager savedQueries;
	private final BiConsumer<BookmarkItem, Boolean> onOpen;
	private final Consumer<BookmarkItem> onDelete;
	private final BiConsumer<ShareOperation, BookmarkItem> onSave;
	/** Told about an entry to open and keep as the collection's default query; null when the tab has none. */
	protected BiConsumer<BookmarkItem, Boolean> onSetDefault;

	private Text filterText;
	private List itemList;
	/**
	 * The List widget holds only labels, so this keeps the entry behind each row at the same
	 * index.
	 */
	private final java.util.List<BookmarkItem> shown = new ArrayList<>();

	/**
	 * @param shell         the parent shell
	 * @param location      the tab kind the entries belong to
	 * @param mode          whether the history or the saved queries are listed
	 * @param initialFilter text the list is filtered with at first
	 * @param history       supplies the history entries
	 * @param savedQueries  the saved queries
	 * @param onOpen        told about the entry to open, and whether it is a saved query
	 * @param onDelete      told about a deleted saved query, may be null
	 * @param onSave        told about a history entry to save as a query
	 */
	public SavedQueriesDialog(Shell shell, ResourceLocation location, ShareMode mode, Optional<String> initialFilter,
			Supplier<? extends java.util.List<? extends BookmarkItem>> history, SavedQueryManager savedQueries,
			BiConsumer<BookmarkItem, Boolean> onOpen, Consumer<BookmarkItem> onDelete,
			BiConsumer<ShareOperation, BookmarkItem> onSave) {
		super(shell, "SavedQueriesDialog", true);
		this.location = location;
		this.mode = mode;
		// Null is accepted and treated as no initial filter.
		this.initialFilter = initialFilter == null ? Optional.empty() : initialFilter;
		this.history = history;
		this.savedQueries = savedQueries;
		this.onOpen = onOpen;
		this.onDelete = onDelete;
		this.onSave = onSave;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		String what = mode == ShareMode.HISTORY ? "History" : "Saved Queries";
		// Without a location the title is only "History" or "Saved Queries"; SQL_TAB in history
		// mode gives "SQL Query History".
		shell.setText(location == null ? what : location.getTabName() + " " + what);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite content = new Composite(area, SWT.NONE);
		content.setLayout(GridLayoutBuilder.create().build());
		content.setLayoutData(GridDataBuilder.create().fill(true, true).build());
		filterText = new Text(content, SWT.BORDER | SWT.SEARCH);
		filterText.setMessage("Filter");
		filterText.setLayoutData(GridDataBuilder.create().fill(true, false).build());
		// Set before the modify listener is added, so this text does not trigger a refill while
		// itemList does not exist yet; the explicit refill below fills the list.
		filterText.setText(initialFilter.orElse(""));
		filterText.addModifyListener(event -> refill());
		itemList = new List(content, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		itemList.setLayoutData(GridDataBuilder.create().fill(true, true).hint(500, 300).build());
		// A double click or Enter on a row works like the Open button.
		itemList.addListener(SWT.DefaultSelection, event -> okPressed());
		// Fills the list once with the initial filter and selects the first row when any entry
		// matches.
		refill();
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The mode decides between Save as Query and Delete; Open is the default button, so Enter
		// in the dialog opens the entry.
		if (mode == ShareMode.HISTORY) {
			createButton(parent, SAVE_ID, "Save as Query...", false);
		} else {
			createButton(parent, DELETE_ID, "Delete", false);
		}
		// onSetDefault is not a constructor argument; it has to be assigned before the buttons are
		// created, or Open as Default is left out.
		if (onSetDefault != null) {
			createButton(parent, DEFAULT_ID, "Open as Default", false);
		}
		createButton(parent, IDialogConstants.OK_ID, "Open", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// The selection is read for every button, Cancel included, where it goes unused.
		BookmarkItem selected = getSelected();
		if (buttonId == SAVE_ID) {
			// Without a selection or a save callback nothing happens, and the dialog stays open
			// either way.
			if (selected != null && onSave != null) {
				onSave.accept(ShareOperation.SAVE_FROM_HISTORY, selected);
			}
		} else if (buttonId == DELETE_ID) {
			// The delete callback and refill run only when the manager reports the id removed. The
			// refill drops the entry and selects the first remaining row.
			if (selected != null && savedQueries.remove(selected.getId())) {
				if (onDelete != null) {
					onDelete.accept(selected);
				}
				refill();
			}
		} else if (buttonId == DEFAULT_ID) {
			if (selected != null) {
				// Only reachable when onSetDefault was set, since the button exists only then. The
				// dialog closes before the callback runs.
				close();
				onSetDefault.accept(selected, mode == ShareMode.BOOKMARK);
			}
		} else {
			super.buttonPressed(buttonId);
		}
	}

	@Override
	protected void okPressed() {
		BookmarkItem selected = getSelected();
		// Without a selection, Open does nothing and the dialog stays open.
		if (selected == null) {
			return;
		}
		// The base okPressed sets the OK return code and closes the dialog before onOpen runs.
		super.okPressed();
		if (onOpen != null) {
			onOpen.accept(selected, mode == ShareMode.BOOKMARK);
		}
	}

	private BookmarkItem getSelected() {
		// -1 covers no selection as well as a list that does not exist or is disposed; an index
		// beyond shown also gives null.
		int index = itemList == null || itemList.isDisposed() ? -1 : itemList.getSelectionIndex();
		return index < 0 || index >= shown.size() ? null : shown.get(index);
	}

	private void refill() {
		// Matching is a case-insensitive substring test on the trimmed filter in the root locale:
		// the filter "  Find " matches the label "db.find({})".
		String filter = filterText.getText().trim().toLowerCase(Locale.ROOT);
		java.util.List<? extends BookmarkItem> items = mode == ShareMode.HISTORY
				? (history == null ? java.util.List.of() : history.get())
				: savedQueries.getItems();
		// shown and the widget are cleared and filled together, so their indexes stay aligned.
		shown.clear();
		itemList.removeAll();
		for (BookmarkItem item : items) {
			String label = label(item);
			// The filter is matched against the displayed label, so text cut off after 200
			// characters is not searched.
			if (filter.isEmpty() || label.toLowerCase(Locale.ROOT).contains(filter)) {
				shown.add(item);
				itemList.add(label);
			}
		}
		if (!shown.isEmpty()) {
			itemList.select(0);
		}
	}

	private static String label(BookmarkItem item) {
		String name = item.getName();
		// An entry whose name is null or empty is listed by its toString.
		String text = name == null || name.isEmpty() ? String.valueOf(item) : name;
		text = text.replace('\n', ' ').replace('\r', ' ');
		// Example: a 250-character text shows its first 200 characters followed by "...", 203
		// characters in all.
		return text.length() > 200 ? text.substring(0, 200) + "..." : text;
	}
}
