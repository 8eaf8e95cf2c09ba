/*
 * Pages a query result through the cache inherited from CollectionBase. goToPage decides which
 * range loadPage must read; the subclass reads it and hands the batch to showResult; showPage then
 * shows the wanted slice. For a view that reads a cursor, a page past what has been read forces
 * the gap to be read first, and pendingOffset remembers which page to show afterwards. Background
 * reads run as AggregationRun, whose CopyHandler side lets Cancel stop them; it posts its result
 * or error to the UI thread with runLater. showProgress, endOperation and setInteractive keep the
 * busy flag, the progress label and the paging buttons in step.
 */
package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCursor;

import app.utils.Feature;
import app.utils.NamedThread;
import app.utils.ProgressListener;
import app.utils.QueryResult;
import app.utils.connman.Connection2;
import app.utils.gui.dialogs.MessageBoxes;
import dbdoc.utils.document.DocumentRoot;
import t3.utils.collectionview.CollectionBase;
import t3.utils.gui.theming.Theme;
import t3.utils.mongo.ShellValueConverter;
import t3.utils.query.spec.AggregationSpec;
import t3.utils.swt.SwtUtils;
import t3.utils.timing.ElapsedLabel;
import t3.utils.timing.ElapsedTimer;

/**
 * A documents view whose result is read a batch at a time (from an open cursor) by the subclass's
 * {@link #loadPage}: the batches go through {@link #showResult} into the shared page cache of
 * {@link CollectionBase}, pages already read show from it. Below the documents sit a paging bar
 * (previous, next, page size, progress with Cancel, elapsed time) and the status bar.
 */
public abstract class DocViewBase extends CollectionBase {

	/** Runs aggregations for the view in the background; each run's handle cancels it. */
	protected static class AggregationTasks {

		/** Reads {@code batchSize} documents of the spec from {@code skip} and shows them in the view. */
		public CopyHandler createQuery(Connection2 connection, AggregationSpec spec, int skip, int batchSize, DocViewBase view) {
			// Passes no listener, so a failure is reported only in the view.
			return new AggregationRun(connection, spec, skip, batchSize, view, null);
		}

		/** Reads the page the view shows again; a failure also goes to the listener. */
		public CopyHandler create(AggregationSpec spec, DocViewBase view, ProgressListener listener) {
			// Uses the view's current page offset and page size, so it reads the page that is
			// shown again.
			return new AggregationRun(view.getConnection(), spec, view.getPageOffset(), view.getPageSize(), view, listener);
		}
	}

	/** One run of an aggregation: a page of its documents from an offset. */
	private static class AggregationRun extends CopyHandler implements Runnable {
		private final Connection2 connection;
		private final AggregationSpec spec;
		private final int skip;
		/**
		 * The number of documents asked for, which becomes the $limit stage.
		 */
		private final int count;
		private final DocViewBase view;
		private final ProgressListener<Throwable, String, Object> listener;

		/**
		 * The raw listener is assigned to the typed field; the suppression covers that unchecked
		 * conversion.
		 */
		@SuppressWarnings("unchecked")
		AggregationRun(Connection2 connection, AggregationSpec spec, int skip, int count, DocViewBase view, ProgressListener listener) {
			this.connection = connection;
			this.spec = spec;
			this.skip = skip;
			this.count = count;
			this.view = view;
			this.listener = listener;
		}

		@Override
		public void run() {
			List<Document> documents = new ArrayList<>();
			// The spec's pipeline is copied, so the added $skip and $limit stages stay out of the
			// spec. For example, skip 40 with count 20 appends $skip 40 and $limit 20 and returns
			// at most documents 41 to 60.
			List<Document> pipeline = new ArrayList<>(spec.getPipeline());
			pipeline.add(new Document("$skip", skip));
			pipeline.add(new Document("$limit", count));
			try {
				AggregateIterable<Document> aggregate = connection.getMongoDatabase(spec.getDatabaseName())
						.getCollection(spec.getCollectionName()).aggregate(pipeline);
				// try-with-resources closes the cursor even when the loop stops early because of a
				// cancel.
				try (MongoCursor<Document> cursor = AggregationSpec.applyOptions(aggregate, spec.getOptions(), spec.getVariables()).iterator()) {
					// Cancel is checked before every document. A cancelled run stops reading, and
					// what it read is dropped below.
					while (cursor.hasNext() && !isCancelled()) {
						documents.add(cursor.next());
					}
				}
			} catch (RuntimeException e) {
				// The listener runs on the worker thread, before the view's UI update is posted.
				if (listener != null) {
					listener.accept(e, spec.describe(), null);
				}
				// Widgets may only be touched on the UI thread, so the failure handling is posted
				// with runLater.
				view.runLater(() -> {
					view.endOperation();
					view.setInteractive(true);
					view.onQueryFailed(spec.describe(), e);
				});
				return;
			}
			// A cancelled run posts nothing; cancelLoading has already called endOperation on the
			// UI thread.
			if (!isCancelled()) {
				// The page records the count asked for, not how many documents came back.
				QueryResult result = new QueryResult(view.getRunId(), null, new QueryResult.Page(skip, count, documents));
				view.runLater(() -> {
					view.showResult(result, false);
					view.endOperation();
					view.setInteractive(true);
				});
			}
		}
	}

	protected final AggregationTasks taskFactory = new AggregationTasks();

	/** The bar above the documents: view modes, paging, progress and elapsed time. */
	private final Composite header;

	/** The bar below the documents, filled by the subclass. */
	protected Composite statusBar;

	protected ToolBar pagingToolBar;
	protected final List<ToolItem> pagingControls = new ArrayList<>();
	protected Combo pageSizeCombo;
	protected Label progressLabel;
	protected ElapsedLabel elapsedTimeLabel;

	/** The text of the running operation, shown with its count of documents read. */
	protected String progressMessage = "";
	/** Whether an operation reads documents. */
	protected volatile boolean busy;
	/** Whether documents were asked for. */
	protected boolean dataLoaded;
	/** The batch shown last. */
	protected QueryResult currentResult;

	/** Fills the documents' context menu when it opens. */
	protected final org.eclipse.swt.widgets.Listener menuListener = e -> {
		// Old items are disposed and the menu is refilled each time it opens, so its options
		// follow the current selection.
		Menu menu = (Menu) e.widget;
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}
		fillContextMenu(menu, getSupportedOptions());
	};

	/** The result is read from an open cursor: refreshing runs the query again. */
	private boolean liveMode;
	private CopyHandler copyHandler;
	/** The page to show once the documents before it are read from the cursor; -1 for none. */
	private int pendingOffset = -1;
	private ToolItem previousItem;
	private ToolItem nextItem;
	private ToolItem cancelItem;

	protected DocViewBase(Composite parent, int style, SortOrder sortOrder, Feature feature) {
		super(parent, style, sortOrder, null, feature);
		// Four columns, one for each child the header gets: the result tool bar here, then the
		// paging tool bar, the progress label and the elapsed label in initPaging.
		header = new Composite(this, SWT.NONE);
		header.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		header.setLayout(new GridLayout(4, false));
		resultToolBar = new ToolBar(header, SWT.FLAT | SWT.RIGHT);
		buildResultToolBar();
		statusBar = new Composite(this, SWT.NONE);
		statusBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Closing the view also closes any cursor a subclass still holds.
		addDisposeListener(e -> closeCursor());
	}

	public void setLiveMode(boolean liveMode) {
		this.liveMode = liveMode;
	}

	protected void applyColors(Composite composite) {
		composite.setBackground(Theme.background());
	}

	/** A popup menu for the documents, filled by {@link #menuListener}. */
	protected Menu createContextMenu() {
		// Parented to the document view's shell, so the menu is disposed with that window.
		Menu menu = new Menu(documentView.getShell(), SWT.POP_UP);
		menu.addListener(SWT.Show, menuListener);
		return menu;
	}

	/** Copy, paste, select all, delete, insert, save and refresh keys in the documents go to the callbacks. */
	protected void attachKeyListener(DocViewCallbacks callbacks) {
		org.eclipse.swt.widgets.Listener keys = e -> {
			boolean mod = (e.stateMask & SWT.MOD1) != 0;
			// With MOD1 held, the key code is lowercased to its letter; without it, letters become
			// 0 and match no case, while Delete, Insert and F5 pass through. Ctrl+C gives 'c' and
			// calls onCopy, a plain D calls nothing, and Delete alone calls onDelete.
			switch (mod ? Character.toLowerCase((char) e.keyCode) : Character.isLetter(e.keyCode) ? 0 : e.keyCode) {
			case 'c' -> callbacks.onCopy();
			case 'x' -> callbacks.onCut();
			case 'v' -> callbacks.onPaste();
			case 'a' -> callbacks.onSelectAll();
			case 's' -> callbacks.onSave();
			case 'd' -> callbacks.onDuplicate();
			case SWT.DEL -> callbacks.onDelete();
			case SWT.INSERT -> callbacks.onInsert();
			case SWT.F5 -> callbacks.onRefresh();
			default -> {
			}
			}
		};
		// The same listener goes on both the tree and the table, so the keys work in whichever one
		// is shown.
		documentView.getTreeViewer().getControl().addListener(SWT.KeyDown, keys);
		documentView.getTableViewer().getControl().addListener(SWT.KeyDown, keys);
	}

	/** Expanding and collapsing the tree go to the callbacks. */
	protected void attachViewListener(DocViewCallbacks callbacks) {
		documentView.getTreeViewer().getControl().addListener(SWT.Expand, e -> callbacks.onExpand());
		documentView.getTreeViewer().getControl().addListener(SWT.Collapse, e -> callbacks.onCollapse());
	}

	/** A double click in the table edits. */
	protected void attachTableListener(DocViewCallbacks callbacks) {
		documentView.getTableViewer().getControl().addListener(SWT.DefaultSelection, e -> callbacks.onEdit());
	}

	/** Adds the paging to the bar above the documents; the status bar goes below them. */
	protected void initPaging() {
		// moveBelow(null) puts the status bar last among the view's children, so it is laid out
		// below the documents.
		statusBar.moveBelow(null);
		pagingToolBar = new ToolBar(header, SWT.FLAT | SWT.RIGHT);
		addToolbarItems();
		progressLabel = new Label(header, SWT.NONE);
		progressLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		elapsedTimeLabel = new ElapsedLabel(header);
		// The pager starts at the first document.
		resultPager.setOffset(0);
	}

	/** Previous and next page, the page size and Cancel. */
	protected void addToolbarItems() {
		previousItem = new ToolItem(pagingToolBar, SWT.PUSH);
		previousItem.setText("<");
		previousItem.setToolTipText("Previous page");
		// The previous offset can go negative (offset 10, page size 20 gives -10); goToPage clamps
		// it to 0.
		previousItem.addListener(SWT.Selection, e -> goToPage(resultPager.getOffset() - pageSize, pageSize));
		nextItem = new ToolItem(pagingToolBar, SWT.PUSH);
		nextItem.setText(">");
		nextItem.setToolTipText("Next page");
		nextItem.addListener(SWT.Selection, e -> goToPage(resultPager.getOffset() + pageSize, pageSize));
		ToolItem sizeItem = new ToolItem(pagingToolBar, SWT.SEPARATOR);
		pageSizeCombo = new Combo(pagingToolBar, SWT.DROP_DOWN);
		pageSizeCombo.setItems("10", "20", "50", "100", "200", "500", "1000");
		pageSizeCombo.setText(String.valueOf(pageSize));
		pageSizeCombo.addListener(SWT.DefaultSelection, e -> applyPageSize());
		pageSizeCombo.addListener(SWT.Selection, e -> applyPageSize());
		sizeItem.setControl(pageSizeCombo);
		// Sized to the combo's preferred width plus 20 pixels, so the text is not clipped.
		sizeItem.setWidth(pageSizeCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT).x + 20);
		cancelItem = new ToolItem(pagingToolBar, SWT.PUSH);
		cancelItem.setText("Cancel");
		// Cancel stays disabled until showProgress marks an operation as cancellable.
		cancelItem.setEnabled(false);
		cancelItem.addListener(SWT.Selection, e -> cancelLoading());
		// Cancel is left out of pagingControls, so setInteractive(false) keeps it usable during a
		// read.
		pagingControls.addAll(List.of(previousItem, nextItem, sizeItem));
	}

	private void applyPageSize() {
		try {
			int size = Integer.parseInt(pageSizeCombo.getText().trim());
			if (size > 0) {
				// The offset is aligned down to a multiple of the new size: offset 45 with size 20
				// goes to page 40. Zero and negative sizes are ignored.
				goToPage(resultPager.getOffset() / size * size, size);
			}
		} catch (NumberFormatException e) {
			// Text that is not a number is replaced by the current page size.
			pageSizeCombo.setText(String.valueOf(pageSize));
		}
	}

	/** Reads the range of the result (as far as it is not read yet) and shows it. */
	public abstract void loadPage(int offset, int limit);

	/**
	 * Shows the page at the offset; an offset before the first document shows the first page. A
	 * cursor reads on from its last document read, so a page further on is read with those before it.
	 */
	@Override
	public void goToPage(int offset, int size) {
		pageSize = size;
		// next is the first index not yet in the cache.
		int next = pageCache.getLastIndex() + 1;
		// Example: with documents 0 to 99 cached, a page at 200 of size 50 sets pendingOffset to
		// 200 and reads from 100 with limit 150, that is documents 100 to 249. showResult then
		// shows page 200.
		if (usesCursor() && offset > next && !isComplete()) {
			pendingOffset = offset;
			loadPage(next, offset + size - next);
			return;
		}
		loadPage(Math.max(0, offset), size);
	}

	/**
	 * Range loads and reloads all route through goToPage, so the cursor gap rule always applies.
	 */
	@Override
	public void loadRange(int skip, int limit) {
		goToPage(skip, limit);
	}

	@Override
	protected void reloadRange(int offset, int count) {
		goToPage(offset, count);
	}

	/** Shows the cached range; past the end of a read result the last page shows. */
	@Override
	public void showPage(int offset, int limit) {
		if (isComplete() && offset > pageCache.getLastIndex()) {
			// Example: last index 95 with limit 20 gives 80, so documents 80 to 95 show. The
			// result is never below the first cached index.
			offset = Math.max(pageCache.getFirstIndex(), pageCache.getLastIndex() / limit * limit);
		}
		displayRange(offset, limit);
	}

	@Override
	public void refresh() {
		if (liveMode) {
			// Live mode runs the query again from the first page; otherwise the base class shows
			// what it already holds.
			runQuery(0, pageSize);
		} else {
			super.refresh();
		}
	}

	/** Runs the view's query again and shows its documents from {@code skip}. */
	public abstract void runQuery(int skip, int batchSize);

	/**
	 * Shows a batch: one read from the cursor (its documents from its fetch offset) goes into the
	 * page cache, which shows its page.
	 */
	@Override
	public void showResult(QueryResult result, boolean useCache) {
		currentResult = result;
		// A fetch offset of 0 or more marks a batch read from the cursor; other results go
		// straight to the base class.
		if (usesCursor() && result.getFetchOffset() >= 0) {
			List<Document> documents = new ArrayList<>();
			for (DocumentRoot root : result.getDocuments()) {
				// The cache holds Documents, so each DocumentRoot of the batch is converted first.
				documents.add(ShellValueConverter.convert(root));
			}
			super.showResult(new QueryResult(getRunId(), result.getQuery(),
					new QueryResult.Page(result.getFetchOffset(), documents.size() + (hasMoreDocs() ? 0 : 1), documents)), true);
			// pendingOffset is used once and then cleared, so later batches show their own page.
			showPage(pendingOffset >= 0 ? pendingOffset : result.getPageOffset(), pageSize);
			pendingOffset = -1;
		} else {
			super.showResult(result, useCache);
		}
	}

	@Override
	public void onResultsLoaded() {
		super.onResultsLoaded();
		updateToolbar();
	}

	/** Enables the paging items for the shown page. */
	public void updateToolbar() {
		if (!SwtUtils.isNullOrDisposed(previousItem)) {
			previousItem.setEnabled(!busy && resultPager.getOffset() > 0);
			// Next is disabled only when everything has been read and the following page starts
			// past the last index: offset 80, size 20, last index 95 gives 100 > 95.
			nextItem.setEnabled(!busy && !(isComplete() && resultPager.getOffset() + pageSize > pageCache.getLastIndex()));
		}
	}

	/** Whether the view reads an open cursor. */
	protected boolean usesCursor() {
		// Defaults to false, so views without a cursor never take the cursor paths of goToPage and
		// showResult.
		return false;
	}

	/** Whether the whole result is read. */
	protected boolean isComplete() {
		return pageCache.isComplete();
	}

	/** Whether the cursor has documents not read yet. */
	protected boolean hasMoreDocs() {
		return false;
	}

	/** Closes the cursor; the view is closed. */
	protected void closeCursor() {
	}

	/** Stops the running operation. */
	protected void cancelLoading() {
		if (copyHandler != null) {
			copyHandler.cancel();
		}
		// The UI is freed at once; a run that is still going sees the flag and posts nothing.
		endOperation();
	}

	/** The operation whose handle Cancel uses; null for none. */
	public void setCopyHandler(CopyHandler handler) {
		copyHandler = handler;
	}

	/** Starts the operation set with {@link #setCopyHandler}. */
	protected void startReading() {
		// Only handlers that are also Runnable are started, each on its own named thread; any
		// other handler is left alone.
		if (copyHandler instanceof Runnable run) {
			new NamedThread(run, "DocViewBase::read").start();
		}
	}

	/** Enables or disables the paging while documents are read. */
	public void setInteractive(boolean interactive) {
		for (ToolItem item : pagingControls) {
			if (!item.isDisposed()) {
				item.setEnabled(interactive);
			}
		}
		if (interactive) {
			updateToolbar();
		}
	}

	/** Shows that an operation runs; a cancellable one enables Cancel. */
	protected void showProgress(String message, boolean cancellable, boolean error) {
		// busy is set even when the widgets are gone, so updateToolbar keeps the paging disabled.
		busy = true;
		progressMessage = message;
		if (!SwtUtils.isNullOrDisposed(progressLabel)) {
			progressLabel.setText(message);
			progressLabel.setForeground(error ? getDisplay().getSystemColor(SWT.COLOR_RED) : null);
			cancelItem.setEnabled(cancellable);
		}
	}

	/** The operation ended: the status of the shown page replaces its progress. */
	protected void endOperation() {
		busy = false;
		ElapsedTimer.stop(elapsedTimer);
		if (!SwtUtils.isNullOrDisposed(progressLabel)) {
			cancelItem.setEnabled(false);
			showStatus(getStatusText(), false, false);
		}
	}

	@Override
	protected void showStatus(String text, boolean busy, boolean error) {
		if (!SwtUtils.isNullOrDisposed(progressLabel)) {
			// A busy status gets "..." appended.
			progressLabel.setText(busy ? text + "..." : text);
			progressLabel.setForeground(error ? getDisplay().getSystemColor(SWT.COLOR_RED) : null);
			// Lays out the header again because a new text can change the label's width.
			progressLabel.getParent().layout();
		}
	}

	/** Ends the operation with its error. */
	protected void showError(String title, Exception error) {
		// endOperation first writes the normal status; the red error status written next replaces
		// it.
		endOperation();
		showStatus(error.getMessage(), false, true);
		MessageBoxes.showErrorWithCause(getShell(), title, error.getMessage(), error.getCause());
	}

	/** Empties the documents. */
	protected void clearView() {
		// Shows an empty list; the page cache is left as it is.
		showDocuments(List.of());
	}

	/** Forgets the pages read. */
	protected void resetPaging() {
		// resetResults clears the pages read, so the next page is read from the server.
		resetResults();
	}

	/** Opens the export wizard for the view's documents. */
	public void openExportWizard() {
		openExportDialog();
	}
}
