/*
 * Shows documents from a MongoDB cursor page by page inside an embedded DocumentView, and reads
 * missing documents on a background thread. The constructor builds the status bar, the document
 * view and its listeners, then loads the first page with loadPage(0, pageSize). loadPage shows
 * cached pages directly and refuses pages before the first cached index. Otherwise it calls
 * fetchBatch, which reads documents off the UI thread, converts each to a DocumentRoot and passes
 * a QueryResult back to the display thread through asyncExec. The cursor field is shared by the
 * worker and UI threads; closeCursor nulls it once the cursor is exhausted, fails or is cancelled,
 * after which hasMoreDocs reports false.
 */
package t3.utils.docsview.cursor;

import com.mongodb.client.MongoCursor;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.NamedThread;
import app.utils.ProgressListener;
import app.utils.QueryResult;
import t3.utils.query.spec.AggregationSpec;
import app.utils.connman.ExportGuard;
import app.utils.docsview.CopyHandler;
import app.utils.docsview.DocViewBase;
import app.utils.docsview.DocViewCallbacks;
import app.utils.docsview.DocViewItem;
import app.utils.docsview.DocViewMenus;
import app.utils.docsview.DocViewOptions;
import app.utils.docsview.DocumentView;
import app.utils.docsview.ViewType;
import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.DocumentRoot;
import dbdoc.utils.document.FieldType;
import t3.utils.export.source.CursorExportSource;
import t3.utils.export.source.ExportContext;
import t3.utils.export.source.SelectedDocumentsSource;
import t3.utils.export.source.AggregationQueryNode;
import t3.utils.export.ui.wizard.ExportWizardState;
import t3.utils.export.ui.wizard.model.ExportDialogState;
import t3.utils.export.ui.wizard.model.ExportDefaults;
import t3.utils.gui.GridLayouts;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.wizard.ExportWizardDialog;
import t3.utils.store.AppPreferences;
import t3.utils.store.display.DisplaySettings;
import app.utils.docsview.SortOrder;
import t3.utils.state.ComponentState;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;
import t3.utils.swt.tabs.ConnectionPicker;
import app.utils.connman.Connection2;
import t3.utils.timing.ElapsedTimer;

/**
 * <p>This class reads documents from a {@link MongoCursor} in batches, serving the individual documents
 * through an embedded {@link DocumentView}.
 */
public abstract class LiveCursorView extends DocViewBase  implements DocViewCallbacks {
	
	/** The aggregation specification tied to the view itself */
	private final AggregationSpec spec;
	
	/** The aggregation specification tied to the exporter */
	private final AggregationSpec exportSpec;
	
	/** The cursor to use for obtaining documents */
	private MongoCursor cursor;
	
	/** An optional control to restore focus after a batch of documents has been received */
	private Control focusTarget = null;
	
	/** A flag indicating whether the view may be exported */
	private boolean exportAllowed = false;
	
	/** A flag indicating whether the user has cancelled a paging operation */
	private volatile boolean cancelled = false;
	
	/** Executed after loading has been cancelled */
	private Runnable onLoaded;
	
	/** This item gets enabled if the current view supports searching */
	private ToolItem searchItem;

	
	/**
	 * Created by initStatusBar in the left column of the status bar; setBackground and
	 * setForeground also recolor it.
	 */
	protected Label statusLabel;

	/**
	 * Holds the search item and sits next to statusLabel in the two-column status bar.
	 */
	protected ToolBar toolBar;

	
	protected ToolItem exportItem;
	
    private static final String TYPE_NAME = "LiveCursorView";
	/**
	 * Export is allowed only when the flag is true and either there is no connection or
	 * ExportGuard.canCopy returns false for its connection info; fillContextMenu passes the result
	 * to the menu entries.
	 */
	public void setExportAllowed(boolean flag) {
		
		exportAllowed = (flag && (this.getConnection() == null || !ExportGuard.canCopy(this.getConnection().getConnectionInfo())));
	}
	
	/**
	 * batchSize becomes pageSize, which is the limit of the first page loaded at the end of
	 * construction; onLoaded runs after a cancel.
	 */
	public LiveCursorView(Composite parent,
			ViewType tableState, 
			AggregationSpec spec, 
			AggregationSpec exportSpec,
			MongoCursor cursor, 
			SortOrder sorter,
			DisplaySettings displaySettings,
			Runnable onLoaded,
			int batchSize,
			Feature feature) {
		
		super(parent,SWT.NONE,sorter,feature);		
		this.onLoaded = onLoaded;
		this.setLiveMode(true);
		this.pageSize = batchSize;
		
		this.cursor = cursor;
		this.spec = spec;
		this.exportSpec = exportSpec;
		this.sortOrder = sorter;

		this.setLayout(GridLayoutBuilder.withDefaultSpacing().build());	
		this.applyColors(this);
		
		// The status bar must exist before anything touches searchItem, which setEnabled and
		// updateToolbar use.
		initStatusBar();
		
		documentView = new DocumentView(this,SWT.NONE);
		
		documentView.setLayoutData(GridDataBuilder.create().
    			align(GridData.FILL,GridData.FILL).
    			grab(true, true).
    			build());
		
		documentView.setMenu(createContextMenu());
    
       
        this.attachViewListener(this);
        // The table listener is attached only when the display setting is not the tree view.
        if (displaySettings != DisplaySettings.TREE_VIEW) {
        	this.attachTableListener(this);
        }
        applyDisplaySettings(displaySettings);
        initPaging();
        this.attachKeyListener(this);
        
        // Hook for subclasses, run after all widgets and listeners exist but before the first page
        // is requested.
        this.init();
        // Requests the first page; with a batch size of 50 this asks for offsets 0 to 49.
        loadPage(0,pageSize);
	}
	
	public void init() {}
	
	protected void initStatusBar() {		
		statusBar.setLayout(GridLayouts.columns(2));
		
		statusLabel = SwtUtils.createLabel(statusBar, GridDataBuilder.createLabel().
                hint(8,16).
                align(GridData.FILL,GridData.CENTER).grab(false, false).build());
    
		toolBar = (ToolBar) ToolBarFactory.TOOL_BAR.create(statusBar);

		toolBar.setLayoutData(GridDataBuilder.create().
                align(GridData.FILL,GridData.CENTER).
                grab(false, false).
                build());
		
		searchItem = createSearchItem(toolBar);	
		
	}
	
	@Override
	protected boolean usesCursor() {
		return true;
	}

	@Override
	public void setBackground(Color background) {
		super.setBackground(background);
		SwtUtils.setBackground(statusLabel, background);
		SwtUtils.setBackground(toolBar, background);
	}
	
	@Override
	public void setForeground(Color fg) {
		super.setForeground(fg);
		SwtUtils.setForeground(statusLabel, fg);
		SwtUtils.setForeground(toolBar, fg);
	}

	
	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		searchItem.setEnabled(b);
	}
	
	/**
	 * Complete only when the base class agrees and the cursor has nothing left, so a null cursor
	 * counts as drained.
	 */
	@Override
	protected boolean isComplete() {
		return (super.isComplete() && !hasMoreDocs());
	}
	
	@Override
	protected boolean hasMoreDocs() {
		// A null cursor was closed or never given, so nothing more can be read.
		if (cursor == null) return false;
		try {
			return cursor.hasNext();
		}catch (Exception e) {
			// Any failure from hasNext closes the cursor, so later calls return false at once.
			closeCursor();
			return false;
		}
	}

	@Override
	protected void closeCursor() {
		// Errors from close are swallowed and the finally block nulls the field either way, so
		// callers always see the cursor as gone afterwards.
		if (cursor != null) {
			try {
				cursor.close();
			}catch (Exception e) {
				
			}finally {
				cursor = null;
			}
		}
	}
	
	@Override
	protected void cancelLoading() {
		// Returns early when SwtUtils.isShellReady rejects the shell, leaving the cancelled flag
		// and onLoaded untouched.
		if (!SwtUtils.isShellReady(this.getShell())) {
			return;
		}
        // The volatile flag stops the worker loop in fetchBatch before its next document; the
        // cursor is closed later in the asyncExec callback.
        cancelled = true;
        endOperation();
        if (onLoaded != null) {
        	onLoaded.run();
        }
    }
	
	/**
	 * <p>Reads the next batch of documents from the cursor on a background thread and shows them</p>
	 */
	private void fetchBatch(int batchSize,int offset,int remaining) {
		// Filled on the UI thread once the worker has finished reading.
		QueryResult qr = new QueryResult();
		final Display display = getDisplay();
		// The worker reads at most batchSize documents, stopping early when the cursor runs out or
		// cancelled is set.
		Thread thread = new NamedThread(() -> {			
			final List l = new ArrayList(batchSize);
			Exception err = null;
			if (cursor != null) {
				try {
					for (int n = 0; n < batchSize && cursor.hasNext() && !cancelled; n++) {
						org.bson.Document dbobj = (Document)cursor.next();
						l.add(t3.utils.operations.ShellValueConverter.toDocumentRoot(dbobj));
						// Posts the count read so far to the UI thread, e.g. 1 after the first
						// document.
						updateLoadingCount(n + 1);
					}
					// An exhausted cursor is closed at once so hasMoreDocs and isComplete report
					// the end.
					if (!cursor.hasNext()) {
						closeCursor();
					}	
				}catch (Exception err1) {
					// The error is kept for the UI step; documents read before the failure are
					// still shown.
					err = new Exception("Could not retrieve the next "  +  batchSize, err1);
				}
			}
			// Nothing is posted once the display is disposed.
			if (display.isDisposed()) return;
			final Exception err2 = err;
			display.asyncExec(() -> {
				qr.setQuery(getLastQuery());
				qr.setPageOffset(offset);
				qr.setFetchOffset(remaining);
				qr.setCopyHandler(new CopyHandler());
				l.forEach((Consumer<DocumentRoot>) qr::addDocument);
				// Documents read before a cancel or an error are shown as well.
				showResult(qr,true);
				// After a cancel the cursor is closed, so no further pages can be fetched.
				if (cancelled) {
					closeCursor();
					endOperation();
				}else {
					if (null == err2) {
						endOperation();
					}else {
						showError("Execution Error",err2);
					}
				}
				// Interactivity comes back in every branch, the error branch included.
				setInteractive(true);	
		}); },"LiveCursorView::retrieveNextDoc");
		// These run on the calling UI thread before the worker starts, so the view is locked and
		// shows progress while reading.
		setInteractive(false);
		showProgress("Loading...",true,false);
		thread.start();
	}
	
	@Override
	public void loadPage(int offset, int limit) {
		// A cached page is shown without touching the cursor.
		if (pageCache.contains(offset, limit)) {
			showPage(offset, limit);
			return;
		}
		
		// Pages before the first cached index have been dropped from memory, and a cursor only
		// moves forward, so the user must rerun the query.
		if (offset < pageCache.getFirstIndex()) {
			MessageDialog.openInformation(this.getShell(), "Page no longer available", "The page is no longer available in memory. Please rerun the query.");
			return;
		}
		
		if (!isReady()) return;
		
		// Only the missing documents are read; e.g. offset 100, limit 50 and countMissing
		// reporting 30 give fetchBatch(30, 100, 120).
		int remaining = pageCache.countMissing(offset,limit);
		setInteractive(false);
		fetchBatch(remaining,offset,offset + limit - remaining);
		dataLoaded = true;
	}
	
	/**
	 * Called from the worker thread; the text update is posted to the UI thread and skipped once
	 * the view is disposed or no longer busy, so a late count cannot overwrite a finished status.
	 */
	public void updateLoadingCount(final long count) {
		SwtUtils.runAsync(() -> {
			if (isDisposed()) return;
			if (!busy) return;
			progressLabel.setText(String.format("%s %d",progressMessage,count));
		});	
	}
	
	@Override
	protected void fillContextMenu(Menu menu, DocViewOptions dvOptions) {
		super.fillContextMenu(menu, dvOptions);
		// Export entries follow exportAllowed as set by setExportAllowed.
		DocViewMenus.addEntries(menu, this, exportAllowed,true);
	}

	@Override
	public void openExportWizard()  {
		
		// Fills the wizard state with the collection, the query and, when available, selection and
		// cursor sources, then runs the chosen exporter as an application task.
		ExportDialogState w = ExportDefaults.create();

		// The exporter spec takes precedence; the view spec is the fallback.
		AggregationSpec spec = null != exportSpec ? exportSpec : this.spec; 
		
		w.collectionSource = new ExportContext(this.getConnectionKey(),spec.getDatabaseName(),spec.getCollectionName());
		
		w.querySource = new AggregationQueryNode(spec);
		
		// Selection export is offered only when documents are selected; its feature flag is
		// checked each time the wizard asks.
		if (!documentView.getSelectedDocuments().isEmpty()) {
			w.selectionExportEnabled = () -> FeatureFlags2.hasFeature(Feature.EXPORT_SELECTED_DOCUMENTS);
			w.selectionSource = new SelectedDocumentsSource(documentView.getSelectedDocuments(),getConnectionKey(),spec.getDatabaseName(),spec.getCollectionName());
		}
		
		// Cursor export gets the documents of the current result plus the cursor field, which is
		// null once the cursor was exhausted or closed.
		if (currentResult != null && !currentResult.getDocuments().toList().isEmpty()) {
			w.cursorExportEnabled = () -> FeatureFlags2.hasFeature(Feature.EXPORT_CURRENT_CURSOR);
			w.cursorSource = new CursorExportSource(spec.describe(),currentResult.getDocuments().toList(),cursor,getConnectionKey(),spec.getDatabaseName(),spec.getCollectionName());
		}
		
		ExportWizardState python = new ExportWizardState(w);
		ExportWizardDialog wiz = new ExportWizardDialog(this.getShell(),python);
		// A return code of OK means the wizard finished, not that it was cancelled.
		if (wiz.open() == Window.OK) {
			// The task runs against the connection selected in the shell's connection picker.
			Connection2 selection = ConnectionPicker.forShell(this.getShell()).getSelectedConnection();
			AppWindow.getInstance().runTask(python.getExporter(), python.getSettings(), "T3WizardDialog",selection);
		}

	}

	/**
	 * The target gets focus once, after the next result is shown, and is then cleared.
	 */
	public void setFocusTarget(Control focusTarget) {
		this.focusTarget = focusTarget;
	}
	
	
	@Override
	public void showResult(QueryResult qr,boolean resetScrollbar) {
		if (isDisposed()) return;
		// Copy handlers are cleared on both the view and the result before the base class shows
		// it.
		setCopyHandler((CopyHandler)null);
		qr.setCopyHandler((CopyHandler)null);
		super.showResult(qr, resetScrollbar);
		if (qr != null && qr.getDocuments().size() == 1) {
			// A single-document result is expanded two levels so its fields are visible at once.
			documentView.getTreeViewer().expandToLevel(2);		
		}
        if (focusTarget != null && !focusTarget.isDisposed()) {
        	focusTarget.setFocus();
        	// Cleared so later batches do not take focus again.
        	focusTarget = null;
        }
	}


	public void setEditingEnabled(boolean flag) {
	}

	public void setFilterEnabled(boolean flag) {
	}

	@Override
	public void refresh() {
		super.refresh();
	}
	@Override
	public boolean isReadOnly() {
		return true;
	}

	/**
	 * Builds the handler through taskFactory from the view's own spec, never from exportSpec.
	 */
	public CopyHandler createCopyHandler(boolean cmdError, ProgressListener listener) {
		return taskFactory.create(spec,this,listener);
	}
	
	@Override
	public void updateToolbar() {
		super.updateToolbar();
		// The search item follows a per-view feature flag for tree and table views and is always
		// enabled for any other view type.
		if (!SwtUtils.isDisposed(searchItem)) {
			if (documentView.isTreeView()) { 
				searchItem.setEnabled(FeatureFlags2.hasFeature(Feature.TREE_VIEW_SEARCH));
			}else if (documentView.isTableView()) {
				searchItem.setEnabled(FeatureFlags2.hasFeature(Feature.TABLE_VIEW_SEARCH));
			}else {
				searchItem.setEnabled(true);
			}
		}
	}

	@Override
	public void runQuery(int skipCount, int batchSize) {
		if (!isReady()) return;
		
		// A second query while one is running is refused with a message rather than queued.
		if (busy) {
			MessageBoxes.showInfo(this.getShell(), "Busy", "Previous operation still running!");
			return;
		}		
		clearView();
		try {
			resetPaging();
			setInteractive(false);
			// The elapsed display restarts from zero at the current time, and a dispose listener
			// stops the timer when the view goes away.
			if (!(elapsedTimeLabel.isDisposed())) {
				elapsedTimeLabel.setElapsed(Duration.ZERO,false);

				LocalDateTime start = LocalDateTime.now();
				elapsedTimeLabel.setStart(start);
				elapsedTimer = ElapsedTimer.start(elapsedTimeLabel,start);
				addDisposeListener(e -> {
					ElapsedTimer.stop(elapsedTimer);
				});
			}
			// The query reader uses the requested skip count and batch size; startReading then
			// begins reading through it.
			setCopyHandler(taskFactory.createQuery(getConnection(),
					spec,
					skipCount,
					batchSize,this));
			startReading();
		}catch (Exception err) {
			// On failure the error is shown and the method returns before the progress message and
			// the flags below are set.
			MessageBoxes.showErrorWithCause(this.getShell(), "Retrieve Documents", "Couldn't retrieve documents",err);
			return;
		}
		showProgress("Reading documents",false,false);
		dataLoaded = true;
		queryStarted = true;
	}

	@Override
	public void fieldChanged(DocumentEventListener listener, List pathParts, int index, String path,
			FieldType type, Object value, DocViewItem item) {
		// Nothing at the moment.
	}
	

	@Override
	public void fieldRemoved(DocumentEventListener listener, String path) {
		// Nothing at the moment.
	}

	/**
	 * Edit and navigation callbacks do nothing, matching isReadOnly returning true.
	 */
	@Override
	public void onInsert() {}

	@Override
	public void onEdit() {}

	@Override
	public void onDelete() {}

	@Override
	public void onDuplicate() {}

	@Override
	public void onCopy() {}

	@Override
	public void onPaste() {}

	@Override
	public void onExpand() {}

	@Override
	public void onCollapse() {}

	@Override
	public void onExpandAll() {}

	@Override
	public void onRefresh() {}

	@Override
	public void onSave() {}

	@Override
	public void onCollapseAll() {}

	@Override
	public void onCut() {}

	@Override
	public void onSelectAll() {}
	/**
	 * The returned state reports the type name LiveCursorView.
	 */
	public final ComponentState createComponentState() {
		return new LiveCursorTypeProvider(this);
	}
}
