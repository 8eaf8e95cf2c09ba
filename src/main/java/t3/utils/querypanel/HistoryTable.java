/*
 * Connects a multi-select table viewer and a search bar to a history tab. The bar drives filtering
 * through the SearchController callbacks, and the owner reloads the entries and hands them back
 * through setItems. Rows show each entry's text on one line and, for QueryModel entries, when it
 * ran. Selection changes go to listener, while double clicks and searches go to owner; the
 * constructor takes the two separately.
 */
package t3.utils.querypanel;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.queries.BookmarkItem;
import t3.utils.gui.FindReplaceBar;
import t3.utils.gui.SearchController;
import t3.utils.query.QueryModel;
import t3.utils.saved.ui.dialog.ResourceLocation;
import t3.utils.swt.GridDataBuilder;

/**
 * The list of a history tab: one row per query run (its text and when it ran), filtered by the
 * search bar above it. A double click applies the row; selecting rows updates the tab.
 */
public class HistoryTable implements SearchController {

	private final HistoryTabContent owner;

	private final HistoryTabContent listener;

	private final TableViewer viewer;

	private final FindReplaceBar searchBar;

	/**
	 * Mirrors the viewer input, so counts and match indexes are answered from this list rather
	 * than from the table; it starts empty.
	 */
	private List<?> items = new ArrayList<>();

	public HistoryTable(Composite parent, ResourceLocation tabType, HistoryTabContent owner, List<String> titles,
			HistoryTabContent listener, Composite filterHost) {
		this.owner = owner;
		this.listener = listener;
		searchBar = new FindReplaceBar(filterHost, SWT.NONE, this, false, true, false, true);
		searchBar.setOpen(true, false, false);
		viewer = new TableViewer(parent, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL);
		viewer.getTable().setLayoutData(GridDataBuilder.fill().grab(true, true).hint(500, 250).build());
		viewer.getTable().setHeaderVisible(true);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		// Line breaks become spaces, so a two-line query shows on one row with a space where the
		// break was.
		column(titles.get(0), 360, item -> String.valueOf(item).replace('\n', ' ').replace('\r', ' '));
		// One formatter, in the default locale, is shared by every row of the column.
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
		// Entries that are not QueryModel, or whose timestamp is 0 or less, get an empty cell.
		column(titles.get(1), 160, item -> item instanceof QueryModel query && query.getTimestamp() > 0
				? format.format(new Date(query.getTimestamp())) : "");
		viewer.addSelectionChangedListener(event -> {
			List<?> selected = getSelection();
			// Only a single selection counts as choosing an entry; onRefresh runs on every change,
			// including when the selection is cleared.
			if (selected.size() == 1) {
				listener.onItemAdded((BookmarkItem) selected.get(0));
			}
			listener.onRefresh();
		});
		viewer.addDoubleClickListener(event -> {
			// Only an owner that is also a QueryTabContent can apply the row; otherwise a double
			// click does nothing.
			if (owner instanceof QueryTabContent tab) {
				tab.applySelected();
			}
		});
	}

	private void column(String title, int width, java.util.function.Function<Object, String> text) {
		TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return text.apply(element);
			}
		});
	}

	public FindReplaceBar getSearchBar() {
		return searchBar;
	}

	public void setItems(List<?> items) {
		// Keeps the given list itself, not a copy, then tells the listener so the actions follow
		// the new content.
		this.items = items;
		viewer.setInput(items);
		listener.onRefresh();
	}

	/** The selected rows, in list order. */
	public List getSelection() {
		// The selection can be asked for after the panel has closed; calling the viewer on a
		// disposed table would raise an SWT error, so an empty list is returned instead.
		if (viewer.getTable().isDisposed()) {
			return new ArrayList<>();
		}
		// Copied so callers may change the returned list.
		return new ArrayList<>(((IStructuredSelection) viewer.getSelection()).toList());
	}

	public void clearSelection() {
		viewer.setSelection(StructuredSelection.EMPTY);
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	@Override
	public int find(String searchText, boolean matchCase, boolean requery) {
		// Every search reloads from the owner with the preview cleared. The match count is the
		// size of the list held once reloadHistory returns, so each listed entry counts as one
		// match.
		owner.reloadHistory(searchText, true);
		return items.size();
	}

	@Override
	public boolean selectMatch(int matchIndex) {
		// Match indexes are positions in items; one at or past the end selects nothing and returns
		// false.
		if (matchIndex >= items.size()) {
			return false;
		}
		// The true argument makes the viewer scroll the row into view.
		viewer.setSelection(new StructuredSelection(items.get(matchIndex)), true);
		return true;
	}

	@Override
	public void clearMatches() {
		clearSelection();
	}

	@Override
	public String getSelectedText() {
		// There is no text selection to seed the search bar with, so it gets an empty string.
		return "";
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void setSearchActive(boolean active) {
		// The bar ends a search later on the UI thread, when the panel may be closed already.
		if (!active && !searchBar.isDisposed()) {
			// Reloads with the final search text but keeps the preview, unlike find.
			owner.reloadHistory(searchBar.getSearchText(), false);
		}
	}

	@Override
	public void setFindBarVisible(boolean visible) {
	}

	@Override
	public void openFindBar(boolean show, boolean showReplace) {
		searchBar.setOpen(show, false, false);
	}
}
