/*
 * Shows a collection query's results and runs the document commands on them. A run bumps runId,
 * submits a QueryTask built with this view to the connection's background executor, and takes the
 * page back in showResult. showResult fills pageCache and displayRange shows a slice of it.
 * onQueryCompleted or onQueryFailed end the run and restore the cursor and controls. Paging reruns
 * the last query at a new offset through showPage. Writes go to the collection by _id, each
 * recorded before and after in CollectionHistory, followed by a refresh. getViewOptions derives
 * from the current selection which commands are enabled.
 */
package t3.utils.collectionview;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.BsonType;
import org.bson.Document;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.DocumentCodec;
import org.bson.json.JsonMode;
import org.bson.json.JsonReader;
import org.bson.json.JsonWriterSettings;
import org.bson.types.ObjectId;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import com.mongodb.DBRef;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.CountOptions;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import app.history.CollectionHistory;
import app.eldanex.gui.SaveDialog;
import app.utils.ClipboardUtils;
import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.ProgressListener;
import app.utils.QueryResult;
import app.utils.connman.Connection2;
import app.utils.docsview.CopyKind;
import app.utils.docsview.DocViewOptions;
import app.utils.docsview.DocumentView;
import app.utils.docsview.DocumentView.Node;
import app.utils.docsview.DocumentsProvider;
import app.utils.docsview.PagedView;
import app.utils.docsview.QueryTask;
import app.utils.docsview.SortOrder;
import app.utils.docsview.ValueMenuFactory;
import app.utils.docsview.ViewEventListener;
import app.utils.docsview.ViewType;
import t3.utils.store.display.DisplaySettings;
import app.utils.export.ExportEvent;
import app.utils.gui.dialogs.MessageBoxes;
import dbdoc.utils.document.FieldType;
import t3.history.options.HistoryOptions;
import t3.utils.docsview.dialogs.InsertJsonDialog;
import t3.utils.docsview.editor.ValueDialog;
import t3.utils.docsview.editor.ValueDialogFactory;
import t3.utils.export.source.CursorExportSource;
import t3.utils.export.source.ExportContext;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.SelectedDocumentsSource;
import t3.utils.export.ui.wizard.ExportWizardState;
import t3.utils.export.ui.wizard.model.ExportDefaults;
import t3.utils.export.ui.wizard.model.ExportDialogState;
import t3.utils.gui.wizard.ExportWizardDialog;
import t3.utils.queries.find.NamespaceKey;
import t3.utils.query.model.ParsedQuery;
import t3.utils.swt.tabs.ViewTabFolder;
import t3.utils.timing.ElapsedLabel;
import t3.utils.timing.ElapsedTimer;
import t3.utils.swt.SwtUtils;
import t3.utils.validation.JsonValidator;

/**
 * The documents view of a collection query: the shown page of documents as a tree, a table or
 * JSON, the result tool bar that switches between them, and the document commands (insert, edit,
 * delete, add, rename and remove fields, edit values, copy) that write to the collection by _id.
 * Query views built with a connection also get the shared query machinery: runs read their pages
 * in the background through {@link #taskFactory}, the pages read are kept in {@link #pageCache},
 * and a status line with the run's elapsed time sits below the document bar.
 */
public abstract class CollectionBase extends PagedView implements DocumentsProvider, t3.utils.ui.view.ConnectionView {

	/**
	 * The documents read of the current result: a contiguous run of rows from
	 * {@link #getFirstIndex()}, and whether the result ends with them.
	 */
	public static class PageCache {

		/**
		 * Index, within the whole result, of the first cached row.
		 */
		private int first;
		private final List<Document> rows = new ArrayList<>();
		/**
		 * True when no row follows the last cached one.
		 */
		private boolean complete;

		/**
		 * Copies the documents into its own list, so the caller's list can change afterwards.
		 */
		void reset(int offset, List<Document> documents, boolean last) {
			first = offset;
			rows.clear();
			rows.addAll(documents);
			complete = last;
		}

		/** Adds documents read after the cached ones; documents from elsewhere replace them. */
		void append(int offset, List<Document> documents, boolean last) {
			// Rows are appended only when they start right after the cached ones. With first 0 and
			// 50 rows, an offset of 50 appends; an offset of 100 replaces the cache.
			if (offset != first + rows.size()) {
				reset(offset, documents, last);
				return;
			}
			rows.addAll(documents);
			complete = last;
		}

		void clear() {
			// Empty and not complete, so contains is false for every range until rows arrive.
			reset(0, List.of(), false);
		}

		public int getFirstIndex() {
			return first;
		}

		/** The index of the last cached row; first - 1 when none is cached. */
		public int getLastIndex() {
			// With first 50 and no rows this gives 49, which contains and countMissing rely on to
			// find no overlap.
			return first + rows.size() - 1;
		}

		/** Whether the result ends with the cached rows. */
		public boolean isComplete() {
			return complete;
		}

		/** Whether every row of the range is cached, or the cached rows reach the result's end. */
		public boolean contains(int skip, int limit) {
			// A range before the cache, or an empty cache for a result that may go on, cannot be
			// served.
			if (skip < first || (rows.isEmpty() && !complete)) {
				return false;
			}
			// With first 0, 40 rows and complete: contains(0, 50) is true, since the result ends
			// inside the range; contains(40, 50) is true as an empty last page; contains(41, 50)
			// is false.
			return skip + limit - 1 <= getLastIndex() || (complete && skip <= getLastIndex() + 1);
		}

		/** How many rows of the range are not cached. */
		public int countMissing(int skip, int limit) {
			// The overlap of the range with the cached rows. With first 0, last 39, skip 20 and
			// limit 50: have = min(70, 40) - max(20, 0) = 20, so 30 are missing.
			int have = Math.max(0, Math.min(skip + limit, getLastIndex() + 1) - Math.max(skip, first));
			return limit - have;
		}

		/** The cached rows of the range. */
		List<Document> range(int skip, int limit) {
			// Range indexes are shifted to list positions. With first 0, 40 rows, skip 20 and
			// limit 50: from 20, to min(40, 70) = 40, giving rows 20 to 39.
			int from = Math.max(0, skip - first);
			int to = Math.min(rows.size(), skip + limit - first);
			// A copy, so later appends and resets cannot change a page already shown.
			return from >= to ? List.of() : new ArrayList<>(rows.subList(from, to));
		}
	}

	public String databaseName;

	public String collectionName;

	/** The tool bar above the documents: view modes and expand/collapse. */
	protected ToolBar resultToolBar;
	/** The view settings drop-down of the result tool bar. */
	protected Menu settingsMenu;

	/**
	 * Null until buildResultsArea runs; isReady and several commands rely on it being set.
	 */
	protected DocumentView documentView;

	/** Whether the document changes made here go to the collection history. */
	public HistoryOptions historyOptions = CollectionHistory.options();

	/** The connection of a query view; views that keep it elsewhere override {@link #getConnection()}. */
	protected Connection2 connection;

	/** The tab folder the view sits in. */
	protected ViewTabFolder connectionSelection;

	/**
	 * Set only by the constructor that takes a connection.
	 */
	protected SortOrder sortOrder;

	/** The licensed feature the view's runs need. */
	protected Feature feature;

	/**
	 * Builds the QueryTasks that runs, pages and reloads submit.
	 */
	protected final QueryTask.Factory taskFactory = new QueryTask.Factory();

	/**
	 * Every run's pages go here; displayRange shows slices of it.
	 */
	protected final PageCache pageCache = new PageCache();

	/** Whether a run is reading documents. */
	protected volatile boolean running;

	/** Whether a run was started and its result is awaited. */
	protected boolean queryStarted;
	/**
	 * Cleared whenever a run completes or fails.
	 */
	protected boolean awaitingResult;

	/** Pages add to the rows read before instead of replacing them. */
	protected boolean appendMode;

	/** The documents view the results show in. */
	protected DocumentView resultsView;

	/** The bar below the documents, filled by the view. */
	protected Composite documentBar;

	/**
	 * Null until buildResultsArea; showStatus does nothing while it is null or disposed.
	 */
	protected Label statusBar;

	protected ElapsedLabel elapsedLabel;

	/**
	 * Stopped when a new run starts and when a run ends.
	 */
	protected ElapsedTimer elapsedTimer;

	/** The separators the view added to the result tool bar. */
	protected final List<ToolItem> resultToolBarSeparators = new ArrayList<>();

	/** The AI helper toggle, for views that offer it. */
	protected ToolItem aiHelperItem;

	/** Asks to save the view's query before it closes, for views that have one. */
	protected SaveDialog saveDialog;

	/**
	 * Incremented by prepareRun and exposed through getRunId, so a result can be matched to the
	 * run that asked for it.
	 */
	private long runId;

	/** The query of the result shown. */
	private ParsedQuery lastRunQuery;

	/**
	 * Enabled and disabled together by setControlsEnabled.
	 */
	private final List<ToolItem> documentItems = new ArrayList<>();

	/**
	 * Run in the order they were added, on the thread that calls fireStateChanged.
	 */
	private final List<Runnable> stateListeners = new ArrayList<>();

	/** The text searched for last. */
	private String lastSearch = "";

	/**
	 * Null until addViewItems creates it together with nextPageItem, so checks on it cover both.
	 */
	private ToolItem previousPageItem;
	private ToolItem nextPageItem;

	/**
	 * Leaves sortOrder, connection and feature null; views built this way supply their connection
	 * by overriding getConnection.
	 */
	protected CollectionBase(Composite parent, int style) {
		super(parent, style);
	}

	protected CollectionBase(Composite parent, int style, SortOrder sortOrder, Connection2 connection, Feature feature) {
		super(parent, style);
		this.sortOrder = sortOrder;
		this.connection = connection;
		this.feature = feature;
	}

	@Override
	public Connection2 getConnection() {
		return connection;
	}

	public void setConnectionSelection(ViewTabFolder selection) {
		connectionSelection = selection;
	}

	public String getDatabase() {
		return databaseName;
	}

	public String getCollection() {
		return collectionName;
	}

	/** The id of the view's saved connection, null without a connection. */
	public java.util.UUID getConnectionKey() {
		// Goes through getConnection, so overriding views report their own connection's id.
		return getConnection() == null ? null : getConnection().getId();
	}

	/** Whether the view is built and can take a query. */
	public boolean isReady() {
		return !isDisposed() && documentView != null;
	}

	/** Adds a listener told whenever the view's state (inputs, page, layout) changed. */
	public void addStateListener(Runnable listener) {
		stateListeners.add(listener);
	}

	/** Tells the state listeners that the view's state changed. */
	public void fireStateChanged() {
		// Synchronous: a listener that throws stops the ones after it.
		stateListeners.forEach(Runnable::run);
	}

	/** Runs on the UI thread later, unless the view is gone by then. */
	protected void runLater(Runnable runnable) {
		// Checked when the runnable runs, not when it is queued, because the view can be closed in
		// between.
		getDisplay().asyncExec(() -> {
			if (!isDisposed()) {
				runnable.run();
			}
		});
	}

	// ------------------------------------------------------------------ runs

	@Override
	public long getRunId() {
		return runId;
	}

	@Override
	public int getPageOffset() {
		// The offset lives in the pager that PagedView provides.
		return resultPager.getOffset();
	}

	@Override
	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer size) {
		// Null, zero or negative sizes are ignored and the current size is kept.
		if (size != null && size > 0) {
			pageSize = size;
		}
	}

	/** Starts a new run: results of earlier runs are dropped from now on. */
	protected void prepareRun() {
		// A new run id; the timer of any earlier run is stopped.
		runId++;
		ElapsedTimer.stop(elapsedTimer);
	}

	protected void setRunning(boolean running) {
		this.running = running;
	}

	/** Empties the results before a run: an empty result (status and paging) until the run's page comes. */
	protected void resetResults() {
		// An empty, complete result, so the next page counts as unavailable and the status reads
		// "No documents" until a page arrives.
		pageCache.reset(0, List.of(), true);
		displayRange(0, pageSize);
	}

	/** Reads a task's page in the background. */
	protected void submit(QueryTask task) {
		// Runs off the UI thread; the task was built with this view, and that is how its page
		// comes back.
		getConnection().executeAsync(task);
	}

	/** The filter the view runs; views with a query input override this. */
	public String getQueryTextForRun() {
		// "{}" matches every document, which is the filter of views without a query input.
		return "{}";
	}

	/** The filter as the input holds it. */
	protected String getQueryTextForRunInternal() {
		return getQueryTextForRun();
	}

	/** The query's limit, 0 for none. */
	public int getLimit() {
		return 0;
	}

	/** The query's skip, 0 for none. */
	public int getSkip() {
		return 0;
	}

	/** The query of the result shown, null before the first result. */
	protected ParsedQuery getLastQuery() {
		return lastRunQuery;
	}

	/** A task that reads the shown page again: of the inputs' filter ({@code isDocument}) or of the last query. */
	public QueryTask createReloadTask(boolean isDocument, ProgressListener listener) throws Exception {
		// true rebuilds the query from the inputs (filter, skip, limit); false reruns the query
		// whose result is shown.
		return isDocument
				? taskFactory.createQueryTask(getConnection(), databaseName, collectionName, getQueryTextForRun(), getSkip(),
						getLimit(), this, listener)
				: taskFactory.createTask(lastRunQuery, this, listener);
	}

	/** Shows {@code count} documents from {@code offset} of the last query's result. */
	public void showPage(int count, int offset) {
		// Ignored before any result and while a run is going on; such a request is dropped, not
		// queued.
		if (lastRunQuery == null || running) {
			return;
		}
		// The run id is bumped before the offset changes and the task is submitted, so the task
		// belongs to the new run.
		prepareRun();
		// Set before submit, so getPageOffset already returns the requested offset when the task
		// starts.
		resultPager.setOffset(offset);
		setRunning(true);
		submit(taskFactory.createTask(lastRunQuery, this, null));
		// The busy cursor stays until endRun resets it.
		showProgress();
	}

	public void loadRange(int skip, int limit) {
		// The order of the arguments differs from showPage: skip is the offset and limit the
		// count.
		showPage(limit, skip);
	}

	/** Reads the range again from the server. */
	protected void reloadRange(int offset, int count) {
		showPage(count, offset);
	}

	@Override
	public void refresh() {
		// Reads the page shown again; before the first result it does nothing.
		showPage(pageSize, resultPager.getOffset());
	}

	/** The previous or the next page; nothing before the first or after the last. */
	public void navigatePage(boolean isBack) {
		int offset = resultPager.getOffset();
		// Going back at offset 0, or forward on the last page, does nothing.
		if (isBack ? offset == 0 : isLastPage()) {
			return;
		}
		// Clamped at 0: at offset 20 with a page size of 50, going back goes to 0, not -30.
		loadRange(Math.max(0, offset + (isBack ? -pageSize : pageSize)), pageSize);
	}

	/** Counts the last query's documents on the server, then shows its last page. */
	public void showLastPage() {
		// Only NamespaceKey queries can be counted; for any other query this does nothing.
		if (!(lastRunQuery instanceof NamespaceKey)) {
			return;
		}
		// A complete cache already knows the last row. With the last index at 123 and a page size
		// of 50, the last page starts at 123 / 50 * 50 = 100; an empty result goes to 0.
		if (pageCache.isComplete()) {
			loadRange(Math.max(0, pageCache.getLastIndex()) / pageSize * pageSize, pageSize);
			return;
		}
		NamespaceKey query = (NamespaceKey) lastRunQuery;
		// The count runs in the background, and the page is loaded back on the UI thread.
		getConnection().executeAsync(() -> {
			long count = count(query);
			// The cast applies to the max, then integer division rounds down. 250 documents with a
			// page size of 50 give 249 / 50 * 50 = 200; a count of 0 gives offset 0.
			runLater(() -> loadRange((int) Math.max(0, count - 1) / pageSize * pageSize, pageSize));
		});
	}

	/** Counts the documents the inputs' filter matches and shows the count. */
	public void runCountQuery() {
		NamespaceKey query;
		try {
			// Built from the inputs now, so it counts what they say even before they are run.
			query = NamespaceKey.builder(getConnection(), databaseName, collectionName).query(getQueryTextForRun(), null)
					.skip(getSkip()).limit(getLimit());
		} catch (t3.utils.validation.ValidationException e) {
			handleException(e);
			return;
		}
		// busy shows "Counting documents...".
		showStatus("Counting documents", true, false);
		getConnection().executeAsync(() -> {
			String text;
			try {
				long count = count(query);
				// "1 document matches", but "7 documents match".
				text = count + (count == 1 ? " document matches" : " documents match") + " the query";
			} catch (RuntimeException e) {
				// A failure becomes the status text; no dialog is shown.
				text = "Count failed: " + e.getMessage();
			}
			// An effectively final copy, for the lambda.
			String shown = text;
			runLater(() -> showStatus(shown, false, false));
		});
	}

	private static long count(NamespaceKey query) {
		// The skip is always passed (0 skips nothing); the limit only when positive, so 0 counts
		// every match after the skip.
		CountOptions options = new CountOptions().skip(query.getSkip());
		if (query.getLimit() > 0) {
			options.limit(query.getLimit());
		}
		return query.getConnection().getMongoDatabase(query.getDatabase()).getCollection(query.getCollection())
				.countDocuments(query.getFilter(), options);
	}

	@Override
	public void showResult(QueryResult result, boolean useCache) {
		QueryResult.Page page = result.getPage();
		// Kept so that paging and refresh rerun the query that produced this page.
		lastRunQuery = result.getQuery();
		if (useCache) {
			// Appends when the page follows the cache, otherwise resets it.
			pageCache.append(page.getOffset(), page.getDocuments(), page.isLast());
			int end = page.getOffset() + page.getDocuments().size();
			// Shows the last pageSize rows ending at the page's end, but not before the cache
			// start. With the cache at 0 and a page of 50 at offset 50, end is 100 and rows 50 to
			// 99 show. A reset cache starting at 200 with 30 rows gives max(200, 180) = 200.
			displayRange(Math.max(pageCache.getFirstIndex(), end - pageSize), pageSize);
		} else {
			pageCache.reset(page.getOffset(), page.getDocuments(), page.isLast());
			// Without the cache, the page replaces every row read before.
			displayRange(page.getOffset(), pageSize);
		}
	}

	/** Shows the cached rows of the range. */
	protected void displayRange(int skip, int limit) {
		// The offset is set first, so onResultsLoaded and the status text see the new position.
		resultPager.setOffset(skip);
		showDocuments(pageCache.range(skip, limit));
		onResultsLoaded();
	}

	protected boolean isAppendMode() {
		return appendMode;
	}

	/** How many rows the result has as far as known: one more than cached while it may go on. */
	protected int getRowCount() {
		// With the last index at 49: 50 rows when complete, 51 while more may follow.
		return pageCache.getLastIndex() + (pageCache.isComplete() ? 1 : 2);
	}

	/** Whether the cache reaches the result's end from the shown page, so the rest shows without a run. */
	protected boolean canDisplayMore() {
		return pageCache.isComplete() && pageCache.getLastIndex() >= resultPager.getOffset();
	}

	/** Whether the shown page is the result's last. */
	public boolean isLastPage() {
		// With offset 50, a page size of 50 and the last index at 99, a complete cache gives true.
		// An incomplete cache always gives false, so Next stays enabled until a page reports that
		// it is the last.
		return pageCache.isComplete() && resultPager.getOffset() + pageSize > pageCache.getLastIndex();
	}

	/** A page was shown. */
	public void onResultsLoaded() {
		// Both items are created together, so checking one covers the other.
		if (!SwtUtils.isNullOrDisposed(previousPageItem)) {
			previousPageItem.setEnabled(resultPager.getOffset() > 0);
			nextPageItem.setEnabled(!isLastPage());
		}
		// The status is updated before the listeners run, so they see the new text.
		updateStatus(getStatusText());
		fireStateChanged();
	}

	@Override
	public void onQueryCompleted() {
		// awaitingResult is cleared after the controls are enabled again.
		endRun();
		awaitingResult = false;
	}

	@Override
	public void onQueryFailed(String query, Throwable exception) {
		endRun();
		awaitingResult = false;
		// The red status text stays after the error dialog closes.
		showStatus("Query failed: " + exception.getMessage(), false, true);
		MessageBoxes.showError(getShell(), "Run Query", exception);
	}

	private void endRun() {
		setRunning(false);
		ElapsedTimer.stop(elapsedTimer);
		// A run can end after the view was closed; the widget calls are skipped then.
		// setCursor(null) removes the busy cursor showProgress set.
		if (!isDisposed()) {
			setCursor(null);
			setControlsEnabled(true);
		}
	}

	protected void handleException(Exception e) {
		MessageBoxes.showError(getShell(), "Error", e);
	}

	/** The status line for the shown page, e.g. "Documents 1 to 50". */
	protected String getStatusText() {
		// Counts the documents the view shows, not the cached ones. With offset 50 and 20 shown,
		// the text is "Documents 51 to 70".
		int shown = documentView == null ? 0 : documentView.getDocuments().size();
		if (shown == 0) {
			return "No documents";
		}
		int from = resultPager.getOffset() + 1;
		return "Documents " + from + " to " + (from + shown - 1);
	}

	protected void updateStatus(String text) {
		showStatus(text, false, false);
	}

	/** Shows a status text; {@code busy} adds an ellipsis, {@code error} shows it in red. */
	protected void showStatus(String text, boolean busy, boolean error) {
		// Does nothing before the status bar is built or after it is disposed.
		if (SwtUtils.isNullOrDisposed(statusBar)) {
			return;
		}
		statusBar.setText(busy ? text + "..." : text);
		// null restores the label's default color.
		statusBar.setForeground(error ? getDisplay().getSystemColor(SWT.COLOR_RED) : null);
		// GTK draws a label's new text only once its size changed: sized to the text, then laid out again.
		statusBar.pack();
		statusBar.getParent().layout();
	}

	/** Shows that the view waits for a run: a busy cursor until it ends. */
	protected void showProgress() {
		setCursor(getDisplay().getSystemCursor(SWT.CURSOR_APPSTARTING));
	}

	/** Enables or disables the view's controls while a run goes on. */
	public void setControlsEnabled(boolean enable) {
		for (ToolItem item : documentItems) {
			if (!SwtUtils.isNullOrDisposed(item)) {
				// Read-only views keep these items disabled even when the controls are enabled.
				item.setEnabled(enable && !isReadOnly());
			}
		}
		if (!SwtUtils.isNullOrDisposed(previousPageItem)) {
			// The page items also follow the position: Previous needs an offset above 0, Next a
			// page that is not the last.
			previousPageItem.setEnabled(enable && resultPager.getOffset() > 0);
			nextPageItem.setEnabled(enable && !isLastPage());
		}
	}

	/** The items that write documents: enabled only with the controls and never on a read-only view. */
	protected void registerDocumentItems(ToolItem... items) {
		documentItems.addAll(List.of(items));
	}

	/** Adds the page navigation items. */
	protected void addViewItems(ToolBar toolBar) {
		previousPageItem = new ToolItem(toolBar, SWT.PUSH);
		previousPageItem.setText("<");
		previousPageItem.setToolTipText("Previous page");
		previousPageItem.addListener(SWT.Selection, e -> navigatePage(true));
		// Both start disabled; onResultsLoaded enables them once a page is shown.
		previousPageItem.setEnabled(false);
		nextPageItem = new ToolItem(toolBar, SWT.PUSH);
		nextPageItem.setText(">");
		nextPageItem.setToolTipText("Next page");
		nextPageItem.addListener(SWT.Selection, e -> navigatePage(false));
		nextPageItem.setEnabled(false);
	}

	/** An item that searches the shown documents for a text. */
	protected ToolItem createSearchItem(ToolBar toolBar) {
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setText("Search");
		item.setToolTipText("Find a text in the shown documents");
		item.addListener(SWT.Selection, e -> findDocument());
		// Starts disabled; the view enables it.
		item.setEnabled(false);
		return item;
	}

	/** Asks for a text and selects the next shown document (after the selected one) that holds it. */
	protected void findDocument() {
		InputDialog dialog = new InputDialog(getShell(), "Search", "Find in the shown documents:", lastSearch, null);
		// Cancel or an empty text does nothing, and the last search text is kept.
		if (dialog.open() != Window.OK || dialog.getValue().isEmpty()) {
			return;
		}
		lastSearch = dialog.getValue();
		List<Document> documents = documentView.getDocuments();
		List<Document> selected = documentView.getSelectedDocuments();
		// The search starts after the first selected document. indexOf works by equality, so among
		// identical documents the first one counts; a selection not in the list gives -1 + 1 = 0.
		int from = selected.isEmpty() ? 0 : documents.indexOf(selected.get(0)) + 1;
		for (int i = 0; i < documents.size(); i++) {
			// Wraps around. With 5 documents and the one at index 3 selected, indexes 4, 0, 1, 2,
			// 3 are tried in that order.
			int index = (from + i) % documents.size();
			// A case-sensitive substring match over the document's JSON text, keys and quotes
			// included.
			if (DocumentView.toJson(documents.get(index)).contains(lastSearch)) {
				documentView.selectDocument(index);
				return;
			}
		}
		showStatus("\"" + lastSearch + "\" is not in the shown documents", false, false);
	}

	public void focusResults() {
		if (!SwtUtils.isNullOrDisposed(documentView)) {
			documentView.setFocus();
		}
	}

	/** Shows the documents again with columns for the fields they have now. */
	protected void resetColumns() {
		reloadView();
	}

	protected boolean supportsQueryBuilder() {
		return false;
	}

	/** Whether the last run's query came from the visual query builder. */
	protected boolean usesQueryBuilder() {
		return false;
	}

	/** Lays the query rows out again after the query builder was shown or hidden. */
	public void updateQueryBuilderLayout() {
		layout(true, true);
	}

	/** The documents view asks for its documents again. */
	protected void onReload() {
		refresh();
	}

	/**
	 * Opens the export wizard for the whole collection, the result's query, the selected documents and the result (the
	 * page shown and the rest after it, as the collection tab's current cursor); Finish runs the export it set up.
	 */
	public void openExportDialog() {
		// The collection source is always offered; the other sources are added only when the view
		// has them.
		ExportDialogState state = ExportDefaults.create();
		state.collectionSource = new ExportContext(getConnectionKey(), databaseName, collectionName);
		state.querySource = getQuerySource();
		List<Document> selected = documentView.getSelectedDocuments();
		if (!selected.isEmpty()) {
			// The feature flag is read when the wizard asks, not now.
			state.selectionExportEnabled = () -> FeatureFlags2.hasFeature(Feature.EXPORT_SELECTED_DOCUMENTS);
			state.selectionSource = new SelectedDocumentsSource(selected, getConnectionKey(), databaseName, collectionName);
		}
		List<Document> shown = documentView.getDocuments();
		// The rest of the result begins right after the shown page; nothing is read when no
		// documents are shown.
		MongoCursor<Document> rest = shown.isEmpty() ? null : readResultFrom(resultPager.getOffset() + shown.size());
		if (!shown.isEmpty()) {
			state.cursorExportEnabled = () -> FeatureFlags2.hasFeature(Feature.EXPORT_CURRENT_CURSOR);
			state.cursorSource = new CursorExportSource("", shown, rest, getConnectionKey(), databaseName, collectionName);
		}
		ExportWizardState wizardState = new ExportWizardState(state);
		if (new ExportWizardDialog(getShell(), wizardState).open() == Window.OK) {
			app.eldanex.gui.AppWindow.getInstance().recordExport(wizardState.getExporter(), wizardState.getSettings(), "CollectionTab", getConnection());
		} else if (rest != null) {
			rest.close();
		}
	}

	/** The query of the result, run again for its export as the collection tab's query is; null where there is none. */
	protected ExportSource getQuerySource() {
		return null;
	}

	/** The result's documents from this index on, for its export; null where the view reads no more of it. */
	protected MongoCursor<Document> readResultFrom(int index) {
		return null;
	}

	/** Builds the result tool bar and the documents view in {@code parent}. */
	protected void buildResultsArea(Composite parent) {
		// View Settings has a tool bar of its own, beside the result tool bar or below it when the row is too narrow
		// for both; the items the result tool bar's width cuts off go to its overflow menu.
		Composite toolBarRow = new Composite(parent, SWT.NONE);
		// Two columns with no margins: the result tool bar and the settings bar side by side.
		toolBarRow.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		GridLayout rowLayout = new GridLayout(2, false);
		rowLayout.marginWidth = rowLayout.marginHeight = rowLayout.verticalSpacing = 0;
		toolBarRow.setLayout(rowLayout);
		// WRAP lets the bar's items wrap onto further rows when it is narrow.
		resultToolBar = new ToolBar(toolBarRow, SWT.FLAT | SWT.RIGHT | SWT.WRAP);
		resultToolBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		buildResultToolBar();
		ToolBar settingsBar = new ToolBar(toolBarRow, SWT.FLAT | SWT.RIGHT);
		settingsBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		toolBarRow.addListener(SWT.Resize, e -> {
			// One column, the settings bar then sitting below, when the row is narrower than both
			// bars' preferred widths plus the spacing.
			int columns = toolBarRow.getClientArea().width < resultToolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT).x
					+ rowLayout.horizontalSpacing + settingsBar.computeSize(SWT.DEFAULT, SWT.DEFAULT).x ? 1 : 2;
			// The layout is requested only when the column count changes, not on every resize.
			if (rowLayout.numColumns != columns) {
				rowLayout.numColumns = columns;
				toolBarRow.requestLayout();
			}
			// GTK moves the overflow arrow to the tool bar's new width only once the tool bar's style changes.
			runLater(() -> resultToolBar.setFont(resultToolBar.getFont()));
		});
		documentView = new DocumentView(parent, SWT.NONE);
		documentView.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Both fields refer to the same DocumentView.
		resultsView = documentView;
		documentBar = new Composite(parent, SWT.NONE);
		documentBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// without a layout an empty bar is 64 px high: the views that add nothing to it give that height to the documents
		documentBar.setLayout(new FillLayout());
		Composite statusRow = new Composite(parent, SWT.NONE);
		statusRow.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The status text fills the row, and the elapsed time sits at its right.
		statusRow.setLayout(new GridLayout(2, false));
		statusBar = new Label(statusRow, SWT.NONE);
		statusBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		elapsedLabel = new ElapsedLabel(statusRow);
		// The settings drop-down lives in its own bar, so it is not part of the result tool bar's
		// overflow.
		settingsMenu = createSettingsMenu(settingsBar, documentView);
		Menu menu = new Menu(documentView.getShell(), SWT.POP_UP);
		documentView.setMenu(menu);
		// The menu is rebuilt on every show, so each item's enabled state follows the selection of
		// that moment.
		menu.addListener(SWT.Show, e -> {
			for (MenuItem item : menu.getItems()) {
				item.dispose();
			}
			fillContextMenu(menu, getSupportedOptions());
		});
		// Ctrl+C in the tree and the table copies as the menu's copy does, where the connection allows copying: a field's
		// value where one field is selected, else the selected documents
		org.eclipse.swt.widgets.Listener copyKey = e -> {
			// Compared against the full modifier mask, so only Ctrl (Command on macOS) with no
			// other modifier counts; Ctrl+Shift+C does nothing.
			if (e.keyCode == 'c' && (e.stateMask & SWT.MODIFIER_MASK) == SWT.MOD1 && !getSupportedOptions().isCopyRestricted()) {
				// With no single node, or a document node, the selected documents are copied; a
				// single field copies its value.
				if (selectedNode() == null || selectedNode().isDocument()) {
					copyDocuments();
				} else {
					copy(CopyKind.VALUE);
				}
			}
		};
		documentView.getTreeViewer().getControl().addListener(SWT.KeyDown, copyKey);
		documentView.getTableViewer().getControl().addListener(SWT.KeyDown, copyKey);
		documentView.getTreeViewer().addDoubleClickListener(e -> {
			// A double-click edits only when Edit Value would be enabled.
			if (getViewOptions().canEditValue()) {
				editValue();
			}
		});
	}

	/** Fills the result tool bar: one radio item per view mode, then expand and collapse. */
	protected void buildResultToolBar() {
		for (ViewType type : new ViewType[] { ViewType.TREE, ViewType.TABLE, ViewType.JSON }) {
			ToolItem item = new ToolItem(resultToolBar, SWT.RADIO);
			// onViewTypeSelected finds these items by comparing their text to the enum name,
			// ignoring case, so the texts must stay Tree, Table and JSON.
			item.setText(type == ViewType.TREE ? "Tree" : type == ViewType.TABLE ? "Table" : "JSON");
			item.setToolTipText(item.getText() + " View");
			// Tree is selected at first.
			item.setSelection(type == ViewType.TREE);
			item.addListener(SWT.Selection, e -> {
				// A radio group also fires a selection for the item being deselected; only the
				// newly selected item acts.
				if (item.getSelection()) {
					onViewTypeSelected(type);
				}
			});
		}
		new ToolItem(resultToolBar, SWT.SEPARATOR);
		ToolItem expand = new ToolItem(resultToolBar, SWT.PUSH);
		expand.setText("Expand");
		expand.addListener(SWT.Selection, e -> expandAll());
		ToolItem collapse = new ToolItem(resultToolBar, SWT.PUSH);
		collapse.setText("Collapse");
		collapse.addListener(SWT.Selection, e -> documentView.getTreeViewer().collapseAll());
	}

	/** Shows a page of documents. */
	protected void showDocuments(List<Document> documents) {
		// Nothing is shown before the view is built or after it is disposed.
		if (!SwtUtils.isNullOrDisposed(documentView)) {
			documentView.setDocuments(documents);
		}
	}

	public DocumentView getDocumentView() {
		return documentView;
	}

	/** What can be done with the shown documents, as allowed for the view's connection. */
	public DocViewOptions getSupportedOptions() {
		Connection2 connection = getConnection();
		// A new object on every call, with the connection's info when there is a connection, so
		// setting options on it changes nothing stored.
		return new DocViewOptions(null, connection == null ? null : connection.getConnectionInfo());
	}

	/** Fills the documents' context menu with the commands the selection allows. */
	protected void fillContextMenu(Menu menu, DocViewOptions supportedOptions) {
		// Selection-based enablement comes from getViewOptions; supportedOptions decides only
		// whether copying is allowed.
		DocViewOptions options = getViewOptions();
		addItem(menu, "View Document (JSON)...", options.canViewDocument(), this::viewDocument);
		addItem(menu, "Edit Document (JSON)...", options.canEditDocument(), this::editDocument);
		addItem(menu, "Insert Document...", options.isAddDocEnabled(), this::insertDocument);
		addItem(menu, "Delete Document", options.canDeleteDocument(), this::deleteDocument);
		new MenuItem(menu, SWT.SEPARATOR);
		addItem(menu, "Edit Value...", options.canEditValue(), this::editValue);
		addItem(menu, "Add Field...", options.canAddField(), this::addField);
		addItem(menu, "Rename Field...", options.canRenameField(), this::renameField);
		// One item covers both removing a field and removing an array element.
		addItem(menu, "Remove Field", options.canRemoveField() || options.canRemoveElement(), this::removeField);
		new MenuItem(menu, SWT.SEPARATOR);
		boolean copy = !supportedOptions.isCopyRestricted();
		// Copy items need an allowed copy and something of the right kind selected.
		addItem(menu, "Copy Document(s) as JSON", copy && !documentView.getSelectedDocuments().isEmpty(),
				this::copyDocuments);
		addItem(menu, "Copy Value", copy && !documentView.getSelectedNodes().isEmpty(), () -> copy(CopyKind.VALUE));
		// Refresh needs a connection to run the query again.
		addItem(menu, "Refresh", getConnection() != null, this::refresh);
		ValueMenuFactory.addExportMenuItem(menu, new ViewEventListener() {
			@Override
			public void onRefresh() {
				refresh();
			}

			@Override
			public void onEvent(ExportEvent event) {
				openExportDialog();
			}
		}, getConnection() != null, true);
	}

	private static void addItem(Menu menu, String text, boolean enabled, Runnable action) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.setEnabled(enabled);
		// The action runs on every selection of the item; the enabled flag is fixed when the menu
		// is shown.
		item.addListener(SWT.Selection, e -> action.run());
	}

	/** Whether the documents may not be changed. */
	public abstract boolean isReadOnly();

	/** The collection the view writes to. */
	protected MongoCollection<Document> getMongoCollection() {
		return getConnection().getMongoDatabase(databaseName).getCollection(collectionName);
	}

	/** Records the view's writes in the collection history. */
	protected CollectionHistory history() {
		// A new history on every write, with the options as they are at that moment.
		return new CollectionHistory(historyOptions, getConnection(), databaseName, collectionName);
	}

	private Node selectedNode() {
		List<Node> nodes = documentView.getSelectedNodes();
		// Only a single selected node counts; none, or several, give null.
		return nodes.size() == 1 ? nodes.get(0) : null;
	}

	/** The selected field: of a table row, the one of its focused cell. */
	private Node selectedField() {
		return documentView.focusedField(selectedNode());
	}

	private Document selectedDocument() {
		List<Document> docs = documentView.getSelectedDocuments();
		// Only a single selected document counts.
		return docs.size() == 1 ? docs.get(0) : null;
	}

	@Override
	public DocViewOptions getViewOptions() {
		DocViewOptions options = getSupportedOptions();
		// Writes need a writable view and a connection.
		boolean editable = !isReadOnly() && getConnection() != null;
		Node node = selectedNode();
		Document doc = selectedDocument();
		// A selected node that is a field, not a whole document.
		boolean field = node != null && !node.isDocument();
		// the table selects rows: Edit Value, Rename and Remove Field act on the field of the focused cell
		Node cell = selectedField();
		boolean inCell = cell != null && !cell.isDocument();
		// In the table the focused cell decides, not the selected row.
		FieldType type = inCell ? DocumentView.typeOf(cell.getValue()) : null;
		// the value dialog reads its text back as the type: a binary, or a value typeOf names no type of (regex, timestamp), came back as a string
		boolean scalar = inCell && ValueDialogFactory.create(type, null, null) != null && type != FieldType.BINARY
				&& (type != FieldType.STRING || cell.getValue() instanceof String);
		options.setViewJsonEnabled(doc != null);
		options.setRefreshDocEnabled(doc != null);
		options.setCopyDocEnabled(doc != null);
		options.setAddDocEnabled(editable);
		// Edit and Delete need the selected documents to carry an _id, since they write by _id.
		options.setEditJsonEnabled(editable && doc != null && hasDocumentId());
		options.setDeleteDocEnabled(editable && !documentView.getSelectedDocuments().isEmpty() && hasDocumentId());
		// cell is non-null here because scalar requires inCell; the _id field itself is never
		// editable.
		options.setEditValueEnabled(editable && scalar && !"_id".equals(cell.getPath()) && hasDocumentId());
		// the server renames no field that lies in an array ($rename refuses array element paths)
		boolean inArray = false;
		// Walks up to the document; any array element on the way blocks the rename.
		for (Node n = cell; n != null; n = n.getParent()) {
			inArray |= n.isArrayElement();
		}
		options.setRenameKeyEnabled(editable && inCell && !inArray && !"_id".equals(cell.getPath()) && hasDocumentId());
		// Only the array element itself is blocked here, so a field of a document inside an array
		// can still be removed.
		options.setRemoveFieldEnabled(editable && inCell && !cell.isArrayElement() && !"_id".equals(cell.getPath()) && hasDocumentId());
		// Adding a field needs a selected node whose value is a document, top-level or embedded.
		options.setAddKeyEnabled(editable && node != null && node.getValue() instanceof Document && hasDocumentId());
		List<Node> nodes = documentView.getSelectedNodes();
		options.setCopyValueEnabled(field);
		// node is non-null whenever field is true.
		options.setCopyIdAsDateEnabled(field && node.getValue() instanceof ObjectId);
		// Several values can be copied only when no selected node is a whole document.
		options.setCopyMultipleValuesEnabled(nodes.size() > 1 && nodes.stream().noneMatch(Node::isDocument));
		options.setCopyMultipleDocsEnabled(documentView.getSelectedDocuments().size() > 1);
		options.setFollowIdEnabled(field && node.getValue() instanceof DBRef && getConnection() != null);
		options.setPasteDocumentEnabled(editable);
		options.setUpdateRemoveDialogEnabled(editable && doc != null && hasDocumentId());
		return options;
	}

	@Override
	public DocViewOptions getSelectionState() {
		return getViewOptions();
	}

	@Override
	public boolean hasDocumentId() {
		List<Document> docs = documentView.getSelectedDocuments();
		// Every selected document must have an _id; an empty selection gives false.
		return !docs.isEmpty() && docs.stream().allMatch(d -> d.containsKey("_id"));
	}

	@Override
	public boolean isTreeView() {
		return documentView.getViewType() == ViewType.TREE;
	}

	@Override
	public boolean isTableView() {
		return documentView.getViewType() == ViewType.TABLE;
	}

	@Override
	public boolean isJsonView() {
		return documentView.getViewType() == ViewType.JSON;
	}

	@Override
	public boolean supportsTreeView() {
		return true;
	}

	@Override
	public boolean supportsTableView() {
		return true;
	}

	@Override
	public boolean supportsJsonView() {
		return true;
	}

	/** Shows the documents as the display setting says. */
	protected void applyDisplaySettings(DisplaySettings settings) {
		// Any other setting shows the tree.
		onViewTypeSelected(settings == DisplaySettings.TABLE_VIEW ? ViewType.TABLE
				: settings == DisplaySettings.JSON_VIEW ? ViewType.JSON : ViewType.TREE);
	}

	@Override
	public void onViewTypeSelected(ViewType viewType) {
		documentView.setViewType(viewType);
		for (ToolItem item : resultToolBar.getItems()) {
			if ((item.getStyle() & SWT.RADIO) != 0) {
				// Matches the item text to the enum name ignoring case, keeping the radio items in
				// step when the type is set by code.
				item.setSelection(item.getText().equalsIgnoreCase(viewType.name()));
			}
		}
	}

	@Override
	public void expandAll() {
		documentView.getTreeViewer().expandAll();
	}

	@Override
	public void copy(CopyKind kind) {
		// the JSON view selects no values: its Copy (Edit > Copy) copies the selected text
		if (isJsonView() && !documentView.getJsonText().getSelectionText().isEmpty()) {
			ClipboardUtils.copyToClipboard(documentView.getJsonText().getSelectionText());
			return;
		}
		Node node = selectedNode();
		// Nothing is copied unless exactly one node is selected.
		if (node == null) {
			return;
		}
		Object value = node.getValue();
		String text = switch (kind) {
		case VALUE_AS_TEXT -> DocumentView.valueText(value);
		case VALUE -> jsonValue(value);
		case FIELD -> "\"" + node.getName() + "\": " + jsonValue(value);
		case FIELD_PATH -> node.getPath();
		// Gives null for a value that is not an ObjectId, and then nothing is copied.
		case OBJECT_ID_DATE -> value instanceof ObjectId id ? id.getDate().toInstant().toString() : null;
		};
		if (text != null) {
			ClipboardUtils.copyToClipboard(text);
		}
	}

	private static String jsonValue(Object value) {
		// The value is written as field "v" of a one-field document, and the text between the
		// first colon and the last brace is kept. {"v": 12} gives 12, and a string holding a colon
		// is kept whole, since the first colon is the one after "v".
		String json = new Document("v", value).toJson(DocumentView.JSON);
		int start = json.indexOf(':') + 1;
		return json.substring(start, json.lastIndexOf('}')).trim();
	}

	@Override
	public void copyDocuments() {
		List<Document> docs = documentView.getSelectedDocuments();
		if (!docs.isEmpty()) {
			// One JSON document per line.
			ClipboardUtils.copyToClipboard(docs.stream().map(DocumentView::toJson).collect(Collectors.joining("\n")));
		}
	}

	@Override
	public void copyDocumentsAsCsv(boolean selectionOnly) {
		copyDelimited(selectionOnly, ",");
	}

	@Override
	public void copyDocumentsForExcel(boolean selectionOnly) {
		copyDelimited(selectionOnly, "\t");
	}

	private void copyDelimited(boolean selectionOnly, String delimiter) {
		List<Document> docs = selectionOnly ? documentView.getSelectedDocuments() : documentView.getDocuments();
		List<String> keys = new ArrayList<>();
		// The union of the keys in first-seen order: documents {a, b} and {b, c} give the columns
		// a, b, c.
		docs.forEach(d -> d.keySet().stream().filter(k -> !keys.contains(k)).forEach(keys::add));
		// The header holds the raw key names, unquoted.
		StringBuilder sb = new StringBuilder(String.join(delimiter, keys)).append('\n');
		for (Document d : docs) {
			// A key a document lacks gives an empty cell.
			sb.append(keys.stream().map(k -> d.containsKey(k) ? csv(DocumentView.valueText(d.get(k)), delimiter) : "")
					.collect(Collectors.joining(delimiter))).append('\n');
		}
		ClipboardUtils.copyToClipboard(sb.toString());
	}

	private static String csv(String text, String delimiter) {
		// Quoted when the text holds the delimiter, a quote or a newline, with inner quotes
		// doubled: he said "hi" becomes "he said ""hi""". With a tab delimiter, commas need no
		// quoting.
		return text.contains(delimiter) || text.contains("\"") || text.contains("\n")
				? "\"" + text.replace("\"", "\"\"") + "\""
				: text;
	}

	@Override
	public void pasteDocumentsAction() {
		Object contents = ClipboardUtils.getContents();
		String text = contents == null ? null : contents.toString();
		// An empty or blank clipboard inserts nothing.
		if (text == null || text.isBlank()) {
			return;
		}
		insertJson(text);
	}

	@Override
	public void insertDocument() {
		InsertJsonDialog dialog = new InsertJsonDialog(getShell(), new JsonValidator(), false);
		// The dialog hands the entered text to insertJson.
		dialog.setOnAdd(this::insertJson);
		dialog.open();
	}

	/**
	 * Inserts the documents the text holds (one document, or several one after another) and shows
	 * the page again; an unreadable text is reported.
	 */
	public boolean insertJson(String text) {
		List<Document> docs = new ArrayList<>();
		try {
			String trimmed = text.trim();
			if (trimmed.startsWith("[")) {
				// The array is wrapped as field "a" of a document so the codec can read it: "[{x:
				// 1}, {x: 2}]" gives two documents.
				new DocumentCodec().decode(new JsonReader("{\"a\":" + trimmed + "}"), DecoderContext.builder().build())
						.getList("a", Document.class).forEach(docs::add);
			} else {
				// each document in turn: Document.parse reads the first one only
				JsonReader reader = new JsonReader(trimmed);
				// Reads documents until the reader reports END_OF_DOCUMENT.
				while (reader.readBsonType() != BsonType.END_OF_DOCUMENT) {
					docs.add(new DocumentCodec().decode(reader, DecoderContext.builder().build()));
				}
			}
			// A single document goes through insertOne, any other count through insertMany.
			if (docs.size() == 1) {
				getMongoCollection().insertOne(docs.get(0));
			} else {
				getMongoCollection().insertMany(docs);
			}
			// The history is written only after the insert succeeds; its before list is empty.
			history().record("insert", List.of(), docs);
		} catch (RuntimeException e) {
			MessageBoxes.showErrorWithCause(getShell(), "Insert Document", "The document could not be inserted.", e);
			return false;
		}
		// The page is read again only after a successful insert.
		refresh();
		return true;
	}

	@Override
	public void openUpdateDialog(boolean selectionOnly) {
		editDocument();
	}

	@Override
	public void openDeleteDialog(boolean selectionOnly) {
		deleteDocument();
	}

	@Override
	public void viewDocument() {
		// With no single selected document, showDocument does nothing.
		showDocument(selectedDocument());
	}

	@Override
	public void followReference() {
		Node node = selectedNode();
		if (node == null || !(node.getValue() instanceof DBRef ref)) {
			return;
		}
		// A DBRef without a database name refers to the view's database.
		String database = ref.getDatabaseName() == null ? databaseName : ref.getDatabaseName();
		Document target = getConnection().getMongoDatabase(database).getCollection(ref.getCollectionName())
				.find(Filters.eq("_id", ref.getId())).first();
		// When no document is found the user is told; showDocument then does nothing, since the
		// target is null.
		if (target == null) {
			MessageBoxes.showInfo(getShell(), "Follow Reference",
					"No document in " + database + "." + ref.getCollectionName() + " has this _id.");
		}
		showDocument(target);
	}

	/** Shows the document as JSON, read-only. */
	private void showDocument(Document doc) {
		if (doc != null) {
			MessageBoxes.showOptionsWithBody(getShell(), "View Document", parent -> {
				org.eclipse.swt.custom.StyledText text = new org.eclipse.swt.custom.StyledText(parent,
						SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY | SWT.BORDER);
				text.setText(DocumentView.toJson(doc));
				GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
				data.widthHint = 500;
				data.heightHint = 400;
				text.setLayoutData(data);
				return text;
			}, SWT.NONE, new String[] { "Close" }, 0);
		}
	}

	@Override
	public void editDocument() {
		Document doc = selectedDocument();
		if (doc == null) {
			return;
		}
		InsertJsonDialog dialog = new InsertJsonDialog(getShell(), new JsonValidator(), false);
		// the stored document, not the shown one: a projection shows some of its fields, and saving replaces them all
		Document stored = getMongoCollection().find(Filters.eq("_id", doc.get("_id"))).first();
		// written in the shell syntax its reader reads back (the JSON view's writer gives Code as bare source and Symbol("..."))
		dialog.setInitialText((stored == null ? doc : stored).toJson(JsonWriterSettings.builder().outputMode(JsonMode.SHELL).indent(true).build()));
		// The document is captured when the dialog opens; its _id decides which stored document
		// gets replaced.
		dialog.setOnAdd(text -> replaceDocument(doc, text));
		dialog.open();
	}

	/** Replaces the stored document by the one the text holds (same _id) and shows the page again. */
	public boolean replaceDocument(Document original, String text) {
		try {
			// as insertJson reads it: Document.parse makes a UUID of a BinData(4, ...), which the client cannot write
			Document replacement = new DocumentCodec().decode(new JsonReader(text), DecoderContext.builder().build());
			// A text without an _id keeps the original's.
			replacement.putIfAbsent("_id", original.get("_id"));
			CollectionHistory history = history();
			// The history reads the stored document before and after the write, both by the
			// original _id.
			List<Document> before = history.read(Filters.eq("_id", original.get("_id")));
			getMongoCollection().replaceOne(Filters.eq("_id", original.get("_id")), replacement);
			history.record("update", before, history.read(Filters.eq("_id", original.get("_id"))));
		} catch (RuntimeException e) {
			MessageBoxes.showErrorWithCause(getShell(), "Edit Document", "The document could not be saved.", e);
			return false;
		}
		// The page is read again only after a successful save.
		refresh();
		return true;
	}

	@Override
	public void deleteDocument() {
		List<Document> docs = documentView.getSelectedDocuments();
		// Nothing is deleted unless every selected document has an _id.
		if (docs.isEmpty() || !hasDocumentId()) {
			return;
		}
		String what = docs.size() == 1 ? "the selected document" : "the " + docs.size() + " selected documents";
		if (MessageBoxes.askYesNo(getShell(), "Delete Document", "Delete " + what + "?")) {
			deleteDocuments(docs);
		}
	}

	/** Deletes these documents by their _id and shows the page again. */
	public void deleteDocuments(List<Document> docs) {
		try {
			CollectionHistory history = history();
			// The stored documents are read before they disappear, so the history keeps what was
			// deleted.
			List<Document> before = history.read(Filters.in("_id", docs.stream().map(d -> d.get("_id")).toList()));
			getMongoCollection().deleteMany(Filters.in("_id", docs.stream().map(d -> d.get("_id")).toList()));
			history.record("delete", before, List.of());
		} catch (RuntimeException e) {
			MessageBoxes.showErrorWithCause(getShell(), "Delete Document", "The document could not be deleted.", e);
		}
		// The page is read again even when the delete failed, so it shows what is actually stored.
		refresh();
	}

	@Override
	public void deleteSelectedItems() {
		deleteDocument();
	}

	@Override
	public void refreshDocument() {
		refresh();
	}

	@Override
	public void editValue() {
		Node node = selectedField();
		if (node == null) {
			return;
		}
		// Types without a value dialog cannot be edited here.
		ValueDialog dialog = ValueDialogFactory.create(DocumentView.typeOf(node.getValue()), getShell(), null);
		if (dialog == null) {
			return;
		}
		dialog.setValue(node.getValue());
		if (dialog.open() == Window.OK) {
			setValue(node, dialog.getValue());
		}
	}

	@Override
	public void editSelectedValues() {
		List<Node> nodes = documentView.getSelectedNodes();
		if (nodes.isEmpty()) {
			return;
		}
		// The dialog's type and initial value come from the first selected node.
		ValueDialog dialog = ValueDialogFactory.create(DocumentView.typeOf(nodes.get(0).getValue()), getShell(), null);
		if (dialog == null) {
			return;
		}
		dialog.setValue(nodes.get(0).getValue());
		if (dialog.open() == Window.OK) {
			// Each node gets its own update and refresh; refreshes asked for while a run is going
			// on are dropped by showPage.
			nodes.forEach(node -> setValue(node, dialog.getValue()));
		}
	}

	/** Sets the value of the node's field in the stored document and shows the page again. */
	public void setValue(Node node, Object value) {
		// $set on the node's dotted path, in the document with the node's _id.
		update(node, Updates.set(node.getPath(), value), "Edit Value");
	}

	@Override
	public void addValue() {
		addField();
	}

	@Override
	public void addField() {
		Node node = selectedNode();
		// Fields can only be added to a node whose value is a document.
		if (node == null || !(node.getValue() instanceof Document)) {
			return;
		}
		InputDialog name = new InputDialog(getShell(), "Add Field", "Field name:", "",
				t -> t.isBlank() || t.contains(".") || t.startsWith("$") ? "Not a valid field name" : null);
		if (name.open() != Window.OK) {
			return;
		}
		InputDialog value = new InputDialog(getShell(), "Add Field", "Value (JSON, e.g. \"text\", 12, { a: 1 }):",
				"\"\"", t -> {
					try {
						parseValue(t);
						return null;
					} catch (RuntimeException e) {
						return "Not a valid JSON value";
					}
				});
		if (value.open() == Window.OK) {
			// A top-level document takes the name as it is; an embedded one gets it appended to
			// its path, so "address" and "zip" give "address.zip".
			String path = node.isDocument() ? name.getValue() : node.getPath() + "." + name.getValue();
			update(node, Updates.set(path, parseValue(value.getValue())), "Add Field");
		}
	}

	private static Object parseValue(String json) {
		// as insertJson reads it: Document.parse makes a UUID of UUID("..."), which the client cannot write
		return new DocumentCodec().decode(new JsonReader("{\"v\": " + json + "}"), DecoderContext.builder().build()).get("v");
	}

	@Override
	public void addElement() {
		addField();
	}

	@Override
	public void addColumn() {
		addField();
	}

	@Override
	public void renameField() {
		Node node = selectedField();
		if (node == null || node.isDocument()) {
			return;
		}
		InputDialog dialog = new InputDialog(getShell(), "Rename Field", "New name of '" + node.getName() + "':",
				node.getName(), t -> t.isBlank() || t.contains(".") || t.startsWith("$") ? "Not a valid field name" : null);
		if (dialog.open() == Window.OK) {
			renameField(node, dialog.getValue());
		}
	}

	/** Renames the node's field in the stored document and shows the page again. */
	public void renameField(Node node, String newName) {
		String path = node.getPath();
		// The parent prefix keeps its trailing dot: "a.b.c" renamed to "d" becomes "a.b.d", and a
		// top-level "x" becomes just "d".
		String parent = path.contains(".") ? path.substring(0, path.lastIndexOf('.') + 1) : "";
		update(node, Updates.rename(path, parent + newName), "Rename Field");
	}

	@Override
	public void removeField() {
		Node node = selectedField();
		// Whole documents cannot be removed here, and nothing happens unless the user confirms.
		if (node != null && !node.isDocument()
				&& MessageBoxes.askYesNo(getShell(), "Remove Field", "Remove the field '" + node.getPath() + "'?")) {
			update(node, Updates.unset(node.getPath()), "Remove Field");
		}
	}

	private void update(Node node, org.bson.conversions.Bson update, String title) {
		try {
			CollectionHistory history = history();
			// The before and after snapshots are read by the _id of the document the node belongs
			// to.
			List<Document> before = history.read(Filters.eq("_id", node.getDocument().get("_id")));
			getMongoCollection().updateOne(Filters.eq("_id", node.getDocument().get("_id")), update);
			history.record("update", before, history.read(Filters.eq("_id", node.getDocument().get("_id"))));
		} catch (RuntimeException e) {
			MessageBoxes.showErrorWithCause(getShell(), title, "The document could not be updated.", e);
		}
		// The page is read again even when the update failed.
		refresh();
	}

	@Override
	public void disableTreeFilter() {
		restoreDefaultView();
	}

	@Override
	public void enableTreeFilter() {
		Node node = selectedNode();
		if (node != null) {
			// Expands only the selected node.
			documentView.getTreeViewer().setExpandedState(node, true);
		}
	}

	@Override
	public void restoreDefaultView() {
		documentView.getTreeViewer().collapseAll();
	}

	@Override
	public void expandEmbeddedFields() {
		expandAll();
	}

	@Override
	public void collapseEmbeddedFields() {
		documentView.getTreeViewer().collapseAll();
	}

	@Override
	public void reloadDocuments() {
		onReload();
	}

	@Override
	public void reloadView() {
		// The same documents are set again, which rebuilds the view, columns included.
		showDocuments(documentView.getDocuments());
	}

	@Override
	public boolean isViewSupported() {
		return isTableView();
	}
}
