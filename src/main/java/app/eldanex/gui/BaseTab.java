/*
 * Implements the shared parts of a collection query tab on top of CollectionView: building
 * controls, keeping the query row and a QueryModel in step, running and paging queries, hosting
 * the side panels, and saving and restoring state. QueryController.getModel reads the row into the
 * model and setModel writes it back, so every change to the query goes through setModel and every
 * run through runFrom. The connection lives in a ConnectionHolder; its listeners update the label,
 * toolbar and info bar, and its first non-null connection releases tasks queued by runWhenReady.
 * Subclasses must call initialize once their constructor is done.
 */
package app.eldanex.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;


import app.utils.PromptResult;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import app.utils.connman.ViewInfo;
import app.utils.docsview.DocumentView;
import app.utils.gui.dialogs.MessageBoxes;
import t3.eldanex.gui.chatGPT.aihelper.AiHelpComposite;
import t3.eldanex.gui.bookmarks.BookmarkItem;
import t3.eldanex.gui.bookmarks.BookmarkSaveDialog;
import t3.eldanex.gui.queries.HistoryStore;
import t3.utils.querypanel.ChangeNotifier;
import t3.utils.saved.ui.dialog.ShareMode;
import t3.eldanex.gui.store.BookmarkStore;
import t3.utils.editors.JsonEditor;
import t3.utils.gui.CloseConfirmable;
import t3.utils.gui.TabLevel;
import t3.utils.queries.find.NamespaceKey;
import t3.utils.query.QueryModel;
import t3.utils.query.QueryParser;
import t3.utils.saved.ui.dialog.ResourceLocation;
import t3.utils.saved.ui.dialog.ShareOperation;
import t3.utils.saved.ui.dialog.ShareResult;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;
import t3.utils.store.AppPreferences;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.tree.DatabaseRef;
import t3.utils.tree.NamedEntity;
import t3.utils.validation.ValidationException;
import t3.utils.collectionview.CollectionView;

/**
 * Base of the query tabs of one collection: a query row (filter, projection, sort), a toolbar
 * (run, refresh, save, read-only lock), the results and a paging footer. The query runs in the
 * background on the tab's connection; the results show in the documents view of
 * {@link CollectionBase} (tree, table or JSON). The tab's state is saved and
 * restored section by section ({@code save...State}/{@code restore...State}), and it prompts for
 * unsaved query changes and dirty JSON editors before it closes.
 */
public abstract class BaseTab extends CollectionView implements CloseConfirmable, StatefulComponent, AiCapableTab, t3.utils.schema.Colorable {

	/** Most documents shown per page when the preferences give none. */
	public static final int DEFAULT_PAGE_SIZE = 50;

	/** The connection the tab queries, told to its listeners when it changes. */
	public static final class ConnectionHolder {

		/**
		 * Volatile so that a connection set on any thread is seen at once by readers on other
		 * threads.
		 */
		private volatile Connection2 connection;

		/**
		 * Copy-on-write, so a listener can be added while others are being notified. Nothing
		 * removes listeners, so each one hears every later change.
		 */
		private final List<Consumer<Connection2>> listeners = new CopyOnWriteArrayList<>();

		public Connection2 getConnection() {
			return connection;
		}

		public void setConnection(Connection2 connection) {
			this.connection = connection;
			// Listeners run on the caller's thread, and they run even for a null connection or
			// when the same connection is set again.
			listeners.forEach(l -> l.accept(connection));
		}

		public void addListener(Consumer<Connection2> listener) {
			listeners.add(listener);
		}
	}

	/** Holds the tab's query; {@link #getModel()} is a {@link QueryModel}. */
	public final class QueryController {

		/**
		 * Replaced whole by setModel; readQueryRow and writeQueryRow work on whichever instance is
		 * current.
		 */
		private QueryModel model = new QueryModel();

		/** The query as shown in the query row. */
		public Object getModel() {
			// Reading the row first means callers get what the user typed, not the last model set.
			// The returned object is the live model, and changes to it reach the row only through
			// setModel.
			readQueryRow();
			return model;
		}

		void setModel(QueryModel model) {
			this.model = model;
			// Pushes the model into the row at once; while the row is not built yet nothing is
			// written.
			writeQueryRow();
		}
	}

	/**
	 * Runs the window actions of the tab: attached to the shell the tab is shown in when it becomes
	 * active, so the window's document actions work on this tab.
	 */
	public final class TabController {

		private Shell shell;

		/** Makes the window's document actions work on this tab, shown in {@code shell}. */
		public void attach(Shell shell) {
			this.shell = shell;
			// Called on every attach, so switching tabs points the window's document actions at
			// this one.
			appWindow.setDocumentsState(shell, true);
		}

		/** The shell the tab was last attached to, or null. */
		public Shell getShell() {
			return shell;
		}

		/** Opens the definition (the pipeline) of a view for editing. */
		public void editView(Connection2 connection, String db, ViewInfo view) {
			// Only the view's name is passed on; the connection and database say where it lives.
			appWindow.editView(connection, db, view.name);
		}
	}

	/** The shown documents: which one the selection in the results falls in. */
	public final class ResultView {

		/** Whether the selection (or the caret) lies within a single shown document. */
		public boolean hasSingleDocumentSelection() {
			return getSelectedDocument() != null;
		}

		/** The JSON of the document the selection lies in, or null for none or several. */
		public String getSelectedDocument() {
			if (SwtUtils.isNullOrDisposed(documentView)) {
				return null;
			}
			List<Document> docs = documentView.getSelectedDocuments();
			// Zero or several selected documents give null, so callers treat a multi-document
			// selection like no selection.
			return docs.size() == 1 ? DocumentView.toJson(docs.get(0)) : null;
		}
	}

	protected final AppWindow appWindow;

	protected final ConnectionHolder connectionModel = new ConnectionHolder();

	/** State entries written after all sections (see {@link #saveExtraState}); may be null. */
	protected Map<String, Object> extraState;

	/** True until the first query of the tab ran. */
	protected boolean initialQueryPending = true;

	protected Composite queryArea;

	protected Composite toolbar;

	protected Composite resultsArea;

	protected Composite footer;

	protected Button readOnlyLockButton;

	/** The bar above the query that shows the tab's connection, database and collection. */
	protected DatabaseInfoBar infoBar;

	/** The row of document buttons above the results; hidden while a subclass puts none in it. */
	protected Composite buttonPanel;

	/** Paging items a subclass put on a toolbar of its own (see {@link #addPagingControls}). */
	protected List<ToolItem> pagingControls = new ArrayList<>();

	/** Whether {@link #initialize()} runs the first query; a restored tab shows its saved results. */
	protected boolean runInitialQuery = true;

	/** The part of the tab that the last action was aimed at. */
	public TabLevel tabLevel = TabLevel.TOP_LEVEL_TAB;

	private final DocWriter tabItem;

	private final QueryController queryController = new QueryController();

	private final TabController controller = new TabController();

	private final ResultView resultView = new ResultView();

	private ToolBar resultsToolBar;

	private final List<JsonEditor> jsonEditors = new ArrayList<>();

	/**
	 * The query last saved, restored or loaded as a saved query. It is kept as a copy, so edits to
	 * the live model do not change it.
	 */
	private QueryModel savedQuery = new QueryModel();

	/** The results and, once shown, the query builder or AI helper beside them. */
	SashForm sash;

	/** The key the split's weights are kept under in the preferences. */
	final String weightsKey = getClass().getName();

	/** The visual query builder beside the documents views, once shown. */
	private t3.eldanex.mongodb.ui.QueryBuilderPanel queryBuilder;

	/** The column beside the results that the builder and the AI helper share, one above the other. */
	private Composite sidePanels;

	/** Whether the user dragged the split since the builder or the AI helper was last shown or hidden. */
	private boolean splitDragged;

	/**
	 * The nesting depth of suspendEvents calls; change handling resumes only when it is back at
	 * zero.
	 */
	private int suspended;

	private boolean readOnly;

	/**
	 * Set when the first page is shown, and saved with the tab under "editor.restore".
	 */
	private boolean restoreEditor;

	/**
	 * Saved under "aiHelperExpanded"; restoring sets only this flag and does not build the helper.
	 */
	private boolean aiHelperExpanded;

	/**
	 * Null while hidden. toggleAiHelper disposes it and sets it to null, so a null or disposed
	 * helper means the helper is closed.
	 */
	private AiHelpComposite aiHelper;

	protected BaseTab(Composite parent, AppWindow appWindow, Connection2 connection, DocWriter tabItem, String db,
			String collection) {
		// The parent is passed as the view's tab folder only when it is a ViewTabFolder; otherwise
		// the view gets null.
		super(parent, SWT.NONE, app.utils.docsview.SortOrder.Natural, connection,
				parent instanceof t3.utils.swt.tabs.ViewTabFolder ? (t3.utils.swt.tabs.ViewTabFolder) parent : null);
		this.appWindow = appWindow;
		this.tabItem = tabItem;
		// Sets the inherited namespace fields before any control is built, since building reads
		// them.
		this.databaseName = db;
		this.collectionName = collection;
		// Set before the listener is added, so this first connection triggers no label or toolbar
		// update while the controls do not exist yet.
		connectionModel.setConnection(connection);
		// Later changes are moved to the UI thread, because setConnection may run on a reconnect
		// thread and SWT widgets may only be touched on the UI thread.
		connectionModel.addListener(c -> runInUiThread(() -> {
			updateTabLabel();
			updateToolbar();
			if (!SwtUtils.isNullOrDisposed(infoBar)) {
				infoBar.onConnectionChanged(c);
			}
		}));
		// The tab item gets this control only when it belongs to the same parent; a disposed item,
		// or one from another folder, is left alone.
		if (tabItem != null && !tabItem.isDisposed() && tabItem.getParent() == parent) {
			tabItem.setControl(this);
		}
		// Runs inside this constructor, before the subclass's constructor body. Overridden hooks
		// such as createInfoBar, createButtonPanel and createResultsToolBar therefore run before
		// the subclass's fields are initialised.
		createControls();
	}

	// ------------------------------------------------------------------ hooks

	/** Shows the tab's connection and namespace in its tab item. */
	protected abstract void updateTabLabel();

	/** The name shown for a collection; the name itself here. */
	protected String getDisplayName(String collection) {
		return collection;
	}

	/** Applies the read-only lock button's state. */
	protected void applyReadOnlyLock() {
		// A null lock button reads as unlocked; passing true sends the state back to the button.
		setReadOnly(readOnlyLockButton != null && readOnlyLockButton.getSelection(), true);
	}

	/** Called after the constructor of the subclass finished. */
	public void postCreate() {
		// layout(true, true) drops the cached sizes of all descendants, so controls a subclass
		// added are measured again.
		updateToolbar();
		layout(true, true);
	}

	/** Lays the controls out again, for a tab whose controls were built or changed. */
	public void initControls() {
		updateToolbar();
		layout(true, true);
	}

	/** Same as {@link #initControls()}. */
	protected void completeSetup() {
		initControls();
	}

	/** Same as {@link #initControls()}. */
	protected void refreshControls() {
		initControls();
	}

	/** Same as {@link #updateToolbar()}. */
	protected void updateToolbarState() {
		updateToolbar();
	}

	/** Same as {@link #updateToolbar()}, which enables the paging items too. */
	protected void updatePagingState() {
		updateToolbar();
	}

	/** Lays the results out and draws them again. */
	protected void refreshResultsView() {
		if (!SwtUtils.isNullOrDisposed(resultsArea)) {
			resultsArea.layout(true, true);
			resultsArea.redraw();
		}
	}

	/**
	 * Called after the constructor of the subclass finished: registers the tab so its state is
	 * saved with the session, lays it out, and runs the first query unless the tab was restored or
	 * queries do not run on open.
	 */
	public void initialize() {
		// the interface's register(), not SWT's package-private one of the same name
		super.register();
		postCreate();
		// Later than a subclass's own first run, which it may have queued while it was built.
		if (runInitialQuery && AppPreferences.getInstance().isAutoExecuteEnabled()) {
			// The query starts only once there is a connection, and then one event-loop turn
			// later. If a run happened in the meantime it cleared initialQueryPending, and this
			// one is skipped.
			runWhenReady(() -> getDisplay().asyncExec(() -> {
				if (!isDisposed() && initialQueryPending) {
					executeQuery();
				}
			}));
		}
	}

	/** Runs {@code task} on the UI thread once the tab has a connection (now, when it has one). */
	protected void runWhenReady(Runnable task) {
		// With a connection the task runs now, or is queued to the UI thread; without one it waits
		// for the first non-null connection.
		if (getConnection() != null) {
			runInUiThread(task);
			return;
		}
		// The flag makes the task run once, although the listener stays registered and hears every
		// later connection change.
		AtomicBoolean done = new AtomicBoolean();
		connectionModel.addListener(c -> {
			if (c != null && done.compareAndSet(false, true)) {
				runInUiThread(task);
			}
		});
	}

	/** The tab became the active one: the window's actions are refreshed for it. */
	public void activate() {
		refreshActions();
		// Attaches to the shell the tab is in at this moment.
		getController().attach(getShell());
	}

	/** Refreshes the window's menus and toolbar for this tab. */
	protected void refreshActions() {
		if (appWindow != null) {
			appWindow.refreshWindow();
		}
	}

	/** Readies the tab for a toolbar action on its results: they get the focus. */
	public void prepareAction() {
		if (!SwtUtils.isNullOrDisposed(documentView)) {
			documentView.setFocus();
		}
	}

	/** The colour the tab is marked with: its connection's colour, or null. */
	public Color getColor() {
		Connection2 connection = getConnection();
		// The colour is looked up with the fixed "$Collections" key together with the tab's
		// database and collection.
		return connection == null ? null : connection.getColors().colorFor(getDatabase(), "$Collections", getCollection());
	}

	/** The state to save for this tab; subclasses return theirs here or from {@link #getState()}. */
	public ComponentState getComponentState() {
		// Null here means the base tab has no state of its own; getViewSettings passes on whatever
		// a subclass returns.
		return null;
	}

	@Override
	public ComponentState getViewSettings() {
		return getComponentState();
	}

	/** Called when a page of documents was shown (the status line tells which). */
	public void onDocumentsLoaded(int docsLoaded, int subDocsLoaded, boolean isSummary) {
		// Only the first page shown sets the flag; later pages leave it set.
		if (!restoreEditor) {
			restoreEditor = true;
		}
	}

	/** A collection was renamed somewhere; does nothing unless overridden. */
	public void onCollectionRenamed(Connection2 connection, DatabaseRef databaseRef, NamedEntity namedEntity,
			String collectionNewName) {
	}

	/** A collection (null: a whole database) was dropped; does nothing unless overridden. */
	public void onCollectionDropped(Connection2 connection, String db, String collection) {
	}

	/** Called after the namespace of the tab changed; updates the label and runs the query again. */
	protected void onNamespaceChanged() {
		// refresh reruns at the current page offset; callers that change the namespace through
		// setNamespace have already reset that offset to 0.
		updateTabLabel();
		refresh();
	}

	// ------------------------------------------------------------------ controls

	private void createControls() {
		setLayout(new GridLayout(1, false));

		// Controls stack in creation order in the one-column grid, so the info bar is at the top.
		createInfoBar(this, Optional.empty());

		// Built before the query area, so its controls appear above the query row.
		buildMainPanel(this);
		queryArea = new Composite(this, SWT.NONE);
		queryArea.setLayout(new GridLayout(1, false));
		queryArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		createQueryRow(queryArea);
		// The preference decides whether the query options start expanded.
		setQueryBuilderExpanded(AppPreferences.getInstance().isShowQueryOptions());

		// The query is run, counted, saved and paged by CollectionView's query tool bar and
		// documents bar; this row holds Explain, the read-only lock and the results tool bar.
		toolbar = new Composite(this, SWT.NONE);
		// Four columns: Explain, the lock button, a spacer that takes the free width, and the
		// results toolbar pushed to the right end.
		toolbar.setLayout(new GridLayout(4, false));
		toolbar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		button(toolbar, "Explain", this::explainQuery);
		readOnlyLockButton = new Button(toolbar, SWT.TOGGLE);
		readOnlyLockButton.setText("Read-only");
		readOnlyLockButton.addListener(SWT.Selection, e -> applyReadOnlyLock());
		Label spacer = new Label(toolbar, SWT.NONE);
		spacer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		createResultsToolBar(toolbar);

		buttonPanel = new Composite(this, SWT.NONE);
		buttonPanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		createButtonPanel();
		// A subclass without document buttons leaves the panel empty. Excluding it from the grid
		// as well as hiding it keeps it from holding an empty row.
		boolean hasButtons = buttonPanel.getChildren().length > 0;
		buttonPanel.setVisible(hasButtons);
		if (buttonPanel.getLayoutData() instanceof GridData data) {
			data.exclude = !hasButtons;
		}

		sash = new SashForm(this, SWT.HORIZONTAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// a split the user dragged stays when the tab's size changes
		org.eclipse.swt.widgets.Listener drag = e -> splitDragged |= e.widget instanceof org.eclipse.swt.widgets.Sash s && s.getParent() == sash;
		// A display filter sees Selection events from every widget, which is why the lambda checks
		// that the sash belongs to this SashForm. It is removed on dispose; otherwise it would
		// keep running for as long as the display lives.
		getDisplay().addFilter(SWT.Selection, drag);
		addListener(SWT.Dispose, e -> getDisplay().removeFilter(SWT.Selection, drag));
		// On resize the weights are recomputed from the panels' natural widths, so the side column
		// keeps its width and the results absorb the change.
		sash.addListener(SWT.Resize, e -> {
			if (!splitDragged) {
				sash.setWeights(sidePanelWeights());
			}
		});
		// The results are the sash's first child, and sidePanelWeights treats index 0 as the
		// results.
		resultsArea = new Composite(sash, SWT.NONE);
		resultsArea.setLayout(new GridLayout(1, false));
		buildResultsArea(resultsArea);
		addControlListener(new ResizeListener(this));

		// The status line with the elapsed time, below the documents.
		footer = statusBar.getParent();
		// Set last, once the status bar and the documents view exist.
		setPageSize(defaultPageSize());
	}

	private static Button button(Composite parent, String label, Runnable action) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		button.addListener(SWT.Selection, e -> action.run());
		return button;
	}

	/** Builds the bar above the query; {@code filter} is the index the bar names, if any. */
	protected void createInfoBar(Composite parent, Optional<String> filter) {
		infoBar = DatabaseInfoBar.create(parent, getConnection(), getDatabase(), getCollection(), TabKind.COLLECTION,
				filter);
	}

	/** Fills {@link #buttonPanel}; the base tab has no document buttons, so the panel stays hidden. */
	protected void createButtonPanel() {
	}

	/** Builds the toolbar of actions on the results, at the end of the tab's toolbar row. */
	protected void createResultsToolBar(Composite parent) {
		// RIGHT places each item's text to the right of its image; the toolbar stays empty unless
		// a subclass adds items.
		resultsToolBar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
		resultsToolBar.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
	}

	public ToolBar getResultsToolBar() {
		return resultsToolBar;
	}

	/** Adds previous and next page items to {@code toolBar}; they are enabled like the documents bar's. */
	protected List<ToolItem> addPagingControls(ToolBar toolBar) {
		// The items are returned, not stored. A subclass must add them to pagingControls for
		// updateToolbar to enable and disable them.
		List<ToolItem> items = new ArrayList<>();
		ToolItem previous = new ToolItem(toolBar, SWT.PUSH);
		previous.setText("<");
		previous.setToolTipText("Previous page");
		// true means the previous page and false the next one, as navigatePage is called here.
		previous.addListener(SWT.Selection, e -> navigatePage(true));
		items.add(previous);
		ToolItem next = new ToolItem(toolBar, SWT.PUSH);
		next.setText(">");
		next.setToolTipText("Next page");
		next.addListener(SWT.Selection, e -> navigatePage(false));
		items.add(next);
		return items;
	}

	private static int defaultPageSize() {
		int size = AppPreferences.getInstance().getPageSize();
		// For example, a stored page size of 0 or -5 gives DEFAULT_PAGE_SIZE (50), while 200 stays
		// 200.
		return size > 0 ? size : DEFAULT_PAGE_SIZE;
	}

	/** Enables the paging items of a subclass for the tab's connection and state. */
	public void updateToolbar() {
		if (isDisposed()) {
			return;
		}
		// Paging is off while there is no connection or it is not connected.
		boolean connected = getConnection() != null && getConnection().isConnected();
		// addPagingControls adds the previous item first, then the next one
		for (int i = 0; i < pagingControls.size(); i++) {
			ToolItem item = pagingControls.get(i);
			if (!item.isDisposed()) {
				// Index 0 is Previous, enabled only when the offset is above 0; every later index
				// is treated as Next, enabled until the last page. For example, at offset 0
				// Previous is disabled whatever the results hold.
				item.setEnabled(connected && (i > 0 ? !isLastPage() : getPageOffset() > 0));
			}
		}
	}

	/** Locks the tab against changes or unlocks it; {@code updateButton} sets the lock button too. */
	public void setReadOnly(boolean readOnly, boolean updateButton) {
		this.readOnly = readOnly;
		if (updateButton && !SwtUtils.isNullOrDisposed(readOnlyLockButton)) {
			readOnlyLockButton.setSelection(readOnly);
		}
		// Editors that are disposed but still listed are skipped; their dispose listener normally
		// removes them.
		jsonEditors.forEach(e -> {
			if (!e.isDisposed()) {
				e.setEditable(!readOnly);
			}
		});
		// the documents bar's add, edit, update and delete items follow the lock at once, not at the next run
		setControlsEnabled(!running);
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	/** Lays the tab out again after its size changed. */
	void relayout() {
		layout(true, true);
	}

	/** Opens the AI helper beside the results (the choice is saved with the tab). */
	public void expandAiHelper() {
		aiHelperExpanded = true;
		// The helper is built only when none exists and the sash is still alive; otherwise only
		// the flag changes.
		if (SwtUtils.isNullOrDisposed(aiHelper) && !SwtUtils.isNullOrDisposed(sash)) {
			// the helper readies its chat service only if it shows when built: the column shows first
			sidePanels().setVisible(true);
			// The cast fixes the method reference's target type as Consumer<String>. The helper's
			// close action calls back into toggleAiHelper.
			aiHelper = AiHelpComposite.getInstance(sidePanels(), (java.util.function.Consumer<String>) this::applyGeneratedQuery, this::toggleAiHelper, this);
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
			// below the builder it gets this much more height than the builder, to keep room for its chat
			data.heightHint = SwtUtils.scale(150);
			// as wide as the IntelliShell's, so that the results keep room for their columns
			data.widthHint = SwtUtils.scale(380);
			aiHelper.setLayoutData(data);
			// The tab's own collection is the helper's source.
			if (getConnection() != null) {
				aiHelper.setSource(getConnection(), getDatabase(), getCollection());
			}
			// Weights are recomputed now that the column holds the helper, so it gets its natural
			// width.
			sash.setWeights(sidePanelWeights());
			sash.layout(true, true);
		}
	}

	/** Main menu "Show AI Helper": opens or closes the AI helper beside the results. */
	public void toggleAiHelper() {
		if (SwtUtils.isNullOrDisposed(aiHelper)) {
			expandAiHelper();
			return;
		}
		// Disposing removes the helper from the side column; sidePanelWeights then hides the
		// column unless the builder still shows.
		aiHelper.dispose();
		aiHelper = null;
		aiHelperExpanded = false;
		sash.setWeights(sidePanelWeights());
		sash.layout(true, true);
	}

	/**
	 * Puts a query the AI helper generated (a find statement such as
	 * {@code db.<collection>.find(filter, projection).sort(...).skip(n).limit(n)}) into the query row
	 * and runs it; other text is shown as the program's own error.
	 */
	void applyGeneratedQuery(String text) {
		NamespaceKey spec;
		try {
			// Any parse error counts as no query, so the user sees the text in an error box
			// instead of an exception.
			spec = QueryParser.parseSpec(text);
		} catch (ValidationException | RuntimeException e) {
			spec = null;
		}
		if (spec == null) {
			MessageBoxes.showError(getShell(), "AI Helper", "The answer holds no find query to run in this tab:\n\n" + text);
			return;
		}
		applyAndRun(spec);
	}

	/** Puts a find query into the query row and runs it. */
	@Override
	protected void applyAndRun(t3.utils.query.model.ParsedQuery query) {
		// Expects a NamespaceKey; any other ParsedQuery type throws ClassCastException here.
		NamespaceKey spec = (NamespaceKey) query;
		QueryModel model = (QueryModel) queryController.getModel();
		model.setFilter(spec.getQueryText());
		// A missing projection or sort is written as an empty document, so no value from the
		// previous query stays in the row.
		model.setProjection(spec.hasProjection() ? spec.getProjection().toJson() : "{}");
		model.setSort(spec.hasSort() ? spec.getSort().toJson() : "{}");
		model.setSkip(spec.getSkip());
		model.setLimit(spec.getLimit());
		// Written back to the row before executeQuery, so the row shows the query being run.
		queryController.setModel(model);
		executeQuery();
	}

	/** The query tool bar's builder toggle shows the visual query builder beside the documents. */
	@Override
	protected void onQueryBuilderShown() {
		// Both showing and hiding call the same toggle, which flips the builder's visibility.
		toggleVisualQueryBuilder();
	}

	@Override
	protected void onQueryBuilderHidden() {
		toggleVisualQueryBuilder();
	}

	/** The collection's default query goes into the query row; it counts as the saved query. */
	@Override
	protected void resetToDefaultQuery() {
		super.resetToDefaultQuery();
		// A copy, so later edits to the live model do not change what counts as saved.
		savedQuery = new QueryModel((QueryModel) queryController.getModel());
	}

	/** The user edited the query. */
	@Override
	protected void onEditorChanged() {
		// Edits only update the paging items here; isQueryModified compares the row against the
		// saved query when it is asked.
		updateToolbar();
	}

	/** Enables or disables the tab's tool bar while a query runs. */
	public void setToolsEnabled(boolean enable) {
		if (!SwtUtils.isNullOrDisposed(toolbar)) {
			toolbar.setEnabled(enable);
		}
	}

	/**
	 * Main menu "Show Visual Query Builder": shows the builder beside the documents views, or hides
	 * it. Its Run puts the built query into the query row and runs it.
	 */
	public void toggleVisualQueryBuilder() {
		if (SwtUtils.isNullOrDisposed(queryBuilder)) {
			// The builder goes to the right of the results.
			sash.setOrientation(SWT.HORIZONTAL);
			// the builder grows with its conditions: it scrolls in a pane of its own, above the AI helper
			ScrolledComposite pane = new ScrolledComposite(sidePanels(), SWT.V_SCROLL);
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
			// A height hint of 0 lets the scrolled pane shrink instead of asking for its content's
			// full height, so the AI helper below keeps its room.
			data.heightHint = 0;
			pane.setLayoutData(data);
			// moveAbove(null) makes the pane the column's first child, so it sits above an AI
			// helper that is already there.
			pane.moveAbove(null);
			// The builder's Run overwrites filter, projection and sort but keeps skip and limit,
			// then runs from the first page.
			queryBuilder = new t3.eldanex.mongodb.ui.QueryBuilderPanel(pane, built -> {
				QueryModel model = (QueryModel) queryController.getModel();
				model.setFilter(t3.eldanex.mongodb.querybuilder.QueryBuilderModel.toJson(built.getFilterDocument()));
				model.setProjection(t3.eldanex.mongodb.querybuilder.QueryBuilderModel.toJson(built.getProjectionDocument()));
				model.setSort(t3.eldanex.mongodb.querybuilder.QueryBuilderModel.toJson(built.getSortDocument()));
				queryController.setModel(model);
				executeQuery();
			});
			// Saved weights are used only when there is one per sash child; otherwise the natural
			// widths are computed.
			int[] weights = AppPreferences.getInstance().sashStore().get(weightsKey, null);
			sash.setWeights(weights != null && weights.length == sash.getWeights().length ? weights : sidePanelWeights());
			if (!SwtUtils.isNullOrDisposed(documentView)) {
				// Nodes dragged from the tree or table view can be dropped on the builder; the
				// supplier reads the selection when the drag starts.
				t3.eldanex.mongodb.ui.QueryBuilderPanel.addDragSource(documentView.getTreeViewer().getControl(), documentView::getSelectedNodes);
				t3.eldanex.mongodb.ui.QueryBuilderPanel.addDragSource(documentView.getTableViewer().getControl(), documentView::getSelectedNodes);
			}
		} else {
			Composite pane = queryBuilder.getParent();
			// Later toggles only hide or show the pane, so the builder keeps its conditions.
			// exclude follows visibility so that a hidden pane gives up its grid space.
			pane.setVisible(!pane.getVisible());
			((GridData) pane.getLayoutData()).exclude = !pane.getVisible();
			sash.setWeights(sidePanelWeights());
		}
		sash.layout(true, true);
	}

	/** The column the builder and the AI helper share, made when the first of them is shown. */
	private Composite sidePanels() {
		// Made again if it was disposed, so callers always get a live column.
		if (SwtUtils.isNullOrDisposed(sidePanels)) {
			sidePanels = new Composite(sash, SWT.NONE);
			GridLayout layout = new GridLayout(1, false);
			// No margins, so the builder and the helper fill the column from edge to edge.
			layout.marginWidth = layout.marginHeight = 0;
			sidePanels.setLayout(layout);
		}
		return sidePanels;
	}

	/**
	 * The side panels at their natural widths beside the results, which keep the rest, at least what their tool bar
	 * needs to show its overflow menu (half its width); set again whenever the tab's size changes, unless the user
	 * dragged the split.
	 */
	private int[] sidePanelWeights() {
		// Cleared because every caller applies natural widths; the next drag sets it again.
		splitDragged = false;
		// The Sash dividers are children of the SashForm too and are skipped, so index i lines up
		// with the weight order setWeights expects.
		Control[] controls = java.util.stream.Stream.of(sash.getChildren())
				.filter(c -> !(c instanceof org.eclipse.swt.widgets.Sash)).toArray(Control[]::new);
		int[] weights = new int[controls.length];
		int width = sash.getSize().x;
		int panels = 0;
		// Starts at 1 because index 0 is the results, whose weight is worked out last.
		for (int i = 1; i < controls.length; i++) {
			// the shared column shows while the builder or the helper does
			controls[i].setVisible(controls[i] != sidePanels || java.util.stream.Stream.of(sidePanels.getChildren()).anyMatch(Control::getVisible));
			// A hidden panel is still measured, but its width does not count towards the total.
			weights[i] = controls[i].computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
			panels += controls[i].getVisible() ? weights[i] : 0;
		}
		// beside the AI helper the results keep at least a third, so that the helper's chat is not cut
		int floor = resultToolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT).x / 2 + 20;
		// For example, with width 1000, visible panels 380 and floor 150 and no helper, results is
		// max(620, 150) = 620 and its weight is 620*380/380 = 620 against 380, so the panel gets
		// exactly its natural width.
		int results = Math.max(width - panels, SwtUtils.isNullOrDisposed(aiHelper) ? floor : Math.min(floor, width / 3));
		// When results is not smaller than the width, for example with no visible panel or a sash
		// of width 0, the results get the panels' total or at least 1, so the weights are never
		// all zero.
		weights[0] = width > results ? results * panels / (width - results) : Math.max(panels, 1);
		return weights;
	}

	public boolean isAiHelperExpanded() {
		return aiHelperExpanded;
	}

	// ------------------------------------------------------------------ accessors

	public DocWriter getTabItem() {
		return tabItem;
	}

	public Connection2 getConnection() {
		return connectionModel.getConnection();
	}

	/** The saved connection's id, or null while the tab has no connection. */
	public UUID getConnectionId() {
		Connection2 connection = getConnection();
		return connection == null ? null : connection.getId();
	}

	/** Same as {@link #getConnectionId()}: the key connections are told apart by. */
	public UUID getConnectionKey() {
		return getConnectionId();
	}

	public String getDatabaseName() {
		return databaseName;
	}

	/** Same as {@link #getDatabaseName()}. */
	public String getDatabase() {
		return getDatabaseName();
	}

	public String getCollectionName() {
		return collectionName;
	}

	/** Same as {@link #getCollectionName()}. */
	public String getCollection() {
		return getCollectionName();
	}

	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}

	/** Points the tab at another database and collection. */
	public void setNamespace(String db, String collection) {
		this.databaseName = db;
		this.collectionName = collection;
		// A new namespace always starts at the first page; nothing is run again here.
		resultPager.setOffset(0);
	}

	public QueryController getQueryController() {
		return queryController;
	}

	public TabController getController() {
		return controller;
	}

	public ResultView getResultView() {
		return resultView;
	}

	/** Points the tab at another database and collection and shows them in its label and info bar. */
	public void updateTarget(String db, String collection) {
		setNamespace(db, collection);
		if (!SwtUtils.isNullOrDisposed(infoBar)) {
			infoBar.setCollectionLabel(db);
			infoBar.setCollectionText(collection);
		}
		updateTabLabel();
	}

	/** The collection (or its database) was removed: the results of it are cleared. */
	public void markRemoved() {
		// Nothing runs again; the tab stays empty until the next query.
		clearResults();
		updateToolbar();
	}

	/** Registers a JSON editor of this tab, so it is asked about before the tab closes. */
	public void addJsonEditor(JsonEditor editor) {
		jsonEditors.add(editor);
		// The editor leaves the list when it is disposed, so closed editors are never asked about.
		editor.addDisposeListener(e -> jsonEditors.remove(editor));
		// A new editor follows the current lock at once.
		editor.setEditable(!readOnly);
	}

	/** The first JSON editor with unsaved edits (null for none) and how many are dirty. */
	public Pair<JsonEditor, Integer> getDirtyJsonEditor() {
		JsonEditor first = null;
		int count = 0;
		// For example, three editors of which the second and third are dirty give (second editor,
		// 2).
		for (JsonEditor editor : jsonEditors) {
			if (editor.isDirty()) {
				count++;
				if (first == null) {
					first = editor;
				}
			}
		}
		return new Pair<>(first, count);
	}

	/** Whether the query differs from the one last run from a saved state or saved. */
	public boolean isQueryModified() {
		QueryModel current = (QueryModel) queryController.getModel();
		// getModel reads the row again, so text typed since the last save counts as a change.
		return !current.sameQueryAs(savedQuery);
	}

	public boolean shouldRestoreEditor() {
		return restoreEditor;
	}

	public void setRestoreEditor(boolean restoreEditor) {
		this.restoreEditor = restoreEditor;
	}

	/** Stops change handling (while state is restored); each call needs a {@link #resumeEvents()}. */
	public void suspendEvents() {
		suspended++;
	}

	public void resumeEvents() {
		// Extra resumes stop at zero instead of going negative, so a stray resume cannot cancel a
		// later suspend.
		if (suspended > 0) {
			suspended--;
		}
	}

	public boolean areEventsSuspended() {
		return suspended > 0;
	}

	/** Runs on the UI thread (now, when called there) unless the tab is disposed by then. */
	public void runInUiThread(Runnable task) {
		// Disposal is checked before getDisplay, because SWT throws when a disposed widget is
		// asked for its display.
		Display display = isDisposed() ? null : getDisplay();
		if (display == null || display.isDisposed()) {
			return;
		}
		// On the UI thread the task runs at once. From any other thread it is queued, and disposal
		// is checked again when it runs, since the tab may close in between.
		if (display.getThread() == Thread.currentThread()) {
			if (!isDisposed()) {
				task.run();
			}
		} else {
			display.asyncExec(() -> {
				if (!isDisposed()) {
					task.run();
				}
			});
		}
	}

	// ------------------------------------------------------------------ queries

	private void readQueryRow() {
		// Until the superclass has built the query row, the model is left as it was.
		if (queryTextBox == null) {
			return;
		}
		QueryModel model = queryController.model;
		model.setFilter(getQueryTextForRunInternal());
		model.setProjection(getProjectionText());
		model.setSort(getSortText());
		model.setSkip(getSkip());
		model.setLimit(getLimit());
	}

	private void writeQueryRow() {
		if (queryTextBox == null) {
			return;
		}
		QueryModel model = queryController.model;
		// Blank parts are shown as {}, so the row never holds an empty JSON field.
		setQueryText(StringUtils.defaultIfBlank(model.getFilter(), "{}"));
		setProjectionText(StringUtils.defaultIfBlank(model.getProjection(), "{}"));
		setSortText(StringUtils.defaultIfBlank(model.getSort(), "{}"));
		setSkip(model.getSkip());
		setLimit(model.getLimit());
	}

	/** Runs the query from the first page and adds it to the query history. */
	public void executeQuery() {
		runFrom(0, true);
	}

	/**
	 * Runs the query through CollectionView's run from {@code offset}; the tab was opened behind
	 * the licence check, and the query tool bar's own runs check it themselves. A run the tab
	 * starts by itself while another goes on follows that one.
	 */
	private void runFrom(int offset, boolean addToHistory) {
		// A run needs a connection and a full namespace; without them it is skipped and
		// initialQueryPending stays set.
		if (isDisposed() || getConnection() == null || databaseName == null || collectionName == null) {
			return;
		}
		// Cleared before the run is even queued, so the delayed first run from initialize sees it
		// and does not start a second run.
		initialQueryPending = false;
		// whenIdle holds the run back until a query already running ends; the tab may be disposed
		// by then, hence the check.
		whenIdle(() -> {
			if (!isDisposed()) {
				// A negative offset is clamped to 0. The page size is read when the run starts,
				// not when it was requested.
				runCheckedQuery(getPageSize(), Math.max(0, offset), addToHistory);
			}
		});
	}

	/** Runs the query again on the current page. */
	@Override
	public void refresh() {
		runFrom(getPageOffset(), false);
	}

	/** Same as {@link #refresh()}: runs the current query again, e.g. after the target changed. */
	public void rerunQuery() {
		refresh();
	}

	/** Puts the text into the query (filter) field; projection, sort and paging stay. */
	public void setQuery(String query) {
		QueryModel model = (QueryModel) queryController.getModel();
		// Only the filter changes; setModel writes the whole model back, so the other parts keep
		// what the row showed.
		model.setFilter(query);
		queryController.setModel(model);
	}

	@Override
	public void goToPage(int offset, int pageSize) {
		// The argument order changes here: runQuery takes the page size first, then the offset.
		runQuery(pageSize, offset);
	}

	/** Runs the query showing up to {@code pageSize} documents from offset {@code skip}. */
	public void runQuery(int pageSize, int skip) {
		// The page size is stored before the run, so the run and the paging items both use it.
		setPageSize(pageSize);
		runFrom(skip, false);
	}

	/** Empties the results. */
	public void clearResults() {
		prepareRun();
		if (!SwtUtils.isNullOrDisposed(documentView)) {
			showDocuments(List.of());
			showStatus("", false, false);
		}
	}

	/** A page was shown: the status line tells which documents, the paging items what can be done next. */
	@Override
	public void onResultsLoaded() {
		super.onResultsLoaded();
		// Passes only the count of top-level documents in the view; sub-documents are passed as 0.
		onDocumentsLoaded(documentView.getDocuments().size(), 0, false);
		updateToolbar();
	}

	/** Counts the documents that match the query's filter on the server and shows the count in the status line. */
	public void countDocuments() {
		if (isDisposed() || getConnection() == null || databaseName == null || collectionName == null) {
			return;
		}
		runCountQuery();
	}

	/** Toolbar "Explain": the plan of the query row's find, in an Explain tab beside this tab. */
	void explainQuery() {
		readQueryRow();
		QueryModel query = (QueryModel) queryController.getModel();
		t3.utils.query.model.NamespaceKey key;
		try {
			// Blank parts become empty documents. Invalid JSON in any part shows an error box, and
			// no Explain tab opens.
			key = t3.utils.query.model.NamespaceKey.of(getConnection(), databaseName, collectionName)
					.withFilter(parse(query.getFilter()), parse(query.getProjection())).withSort(parse(query.getSort()))
					.withSkip(query.getSkip()).withLimit(query.getLimit());
		} catch (RuntimeException e) {
			MessageBoxes.showError(getShell(), "Query", "The query is not valid JSON: " + e.getMessage());
			return;
		}
		// The Explain tab opens in the folder of this tab's item.
		t3.utils.explain.ui.ExplainView.open(tabItem.getParent(), t3.utils.explain.ui.TabType.COLLECTION_TAB_BASE, key);
	}

	private static Document parse(String json) {
		// Blank text gives an empty document instead of a parse error.
		return StringUtils.isBlank(json) ? new Document() : Document.parse(json);
	}

	/** Points the tab at a collection on a connection; runs the query unless {@code restoring}. */
	public void openCollection(Connection2 connection, String db, String collection, boolean restoring) {
		connectionModel.setConnection(connection);
		setNamespace(db, collection);
		updateTabLabel();
		updateToolbar();
		// A restored tab runs its query only when queries run on open; a tab opened fresh always
		// runs it.
		if (!restoring || AppPreferences.getInstance().isAutoExecuteEnabled()) {
			executeQuery();
		}
	}

	// ------------------------------------------------------------------ saving queries

	/** The folder a query is saved in: its own folder. */
	protected String getSaveTarget(QueryModel query) {
		return query.getParentFolder();
	}

	/**
	 * Saves the query with the saved queries: a query saved before is saved again under its name,
	 * a new one asks for a name. Returns whether it was saved.
	 */
	protected boolean saveQuery(QueryModel query, String folder) {
		// Works on a copy, so a cancelled dialog leaves the tab's query, its folder included,
		// unchanged.
		QueryModel copy = new QueryModel(query);
		copy.setParentFolder(folder);
		boolean saved;
		// A named query is stored directly, and a failure shows the store's message.
		if (StringUtils.isNotBlank(copy.getQueryName())) {
			ShareResult result = BookmarkStore.INSTANCE.save(copy);
			saved = result.isSaved();
			if (!saved) {
				MessageBoxes.showError(getShell(), "Save Query", "The query could not be saved: " + result.getMessage());
			}
		} else {
			saved = BookmarkSaveDialog.saveBookmark(getShell(), copy, false, ShareOperation.QUERY_SAVE_UNSAVED_CHANGES,
					ResourceLocation.COLLECTION_TAB, null, folder, true);
		}
		if (saved) {
			// Only the name from the save goes back to the live query, and the saved baseline is
			// reset so that isQueryModified turns false.
			query.setQueryName(copy.getQueryName());
			savedQuery = new QueryModel(query);
		}
		return saved;
	}

	/**
	 * View > History Manager: the saved queries or the query history (the window checked the
	 * licence); the query picked is put in the query row and run. A query from the history can be
	 * saved as a new query.
	 */
	public void showQueries(ShareMode mode) {
		// A picked item is applied. The second callback also calls saveDefaultQuery after
		// applying. The third saves a copy of the item with a null folder.
		new ChangeNotifier(getShell(), ResourceLocation.COLLECTION_TAB, mode, Optional.empty(), HistoryStore.COLLECTION,
				BookmarkStore.INSTANCE, this::applyItem, (BookmarkItem item, Boolean saved) -> {
					applyItem(item, saved);
					saveDefaultQuery();
				}, (operation, item) -> saveQuery(new QueryModel((QueryModel) item), null)).open();
	}

	/** Puts a saved query ({@code saved}) or one from the history in the query row and runs it. */
	public void applyItem(BookmarkItem item, boolean saved) {
		// A copy, so running and editing the query never change the stored item.
		QueryModel query = new QueryModel((QueryModel) item);
		queryController.setModel(query);
		if (saved) {
			// Only a saved query becomes the baseline; a query from the history is compared
			// against the earlier baseline.
			savedQuery = new QueryModel(query);
		}
		executeQuery();
	}

	// ------------------------------------------------------------------ closing

	@Override
	public boolean canClose(boolean force) {
		// force skips the prompts entirely.
		return force || canCloseNow();
	}

	/** Asks about unsaved changes; false when the user cancelled closing. */
	public boolean canCloseNow() {
		PromptResult result = new PromptResult();
		checkUnsavedChanges(result);
		// checkUnsavedChanges sets result.result to cancel the close; the base version is empty
		// and leaves the value as it was created.
		return !result.result;
	}

	@Override
	public void checkUnsavedChanges(PromptResult result) {
	}

	@Override
	public boolean promptToSave() {
		PromptResult result = new PromptResult();
		checkUnsavedChanges(result);
		return result.result;
	}

	// ------------------------------------------------------------------ state

	/**
	 * Opens the saved connection of a restored tab (reusing an open one) and hands it to
	 * {@code callback}, possibly on another thread. Nothing happens when the connection is gone.
	 */
	protected void reconnect(ComponentState state, Consumer<Connection2> callback) {
		// No saved id means the tab had no connection, and the callback is never called.
		Object id = state.get("connection.id");
		if (id == null) {
			return;
		}
		UUID uuid;
		try {
			uuid = UUID.fromString(id.toString());
		} catch (IllegalArgumentException e) {
			Logger.warn("Saved tab has an invalid connection id {}", id);
			return;
		}
		ConnectionRegistry registry = ConnectionRegistry.getInstance();
		Connection2 open = registry.getConnection(uuid);
		// A connection that is open and connected is reused without connecting again.
		if (open != null && open.isConnected()) {
			callback.accept(open);
			return;
		}
		ConnectionInfo info = registry.findConnection(uuid);
		if (info == null) {
			Logger.info("The connection of a saved tab no longer exists: {}", uuid);
			return;
		}
		// get() blocks until the connection is made, so this runs on its own thread. Failures are
		// only logged, and the callback is then not called.
		new Thread(() -> {
			try {
				callback.accept(registry.connect(info, ConnectionAction.CONNECT, null).get());
			} catch (InterruptedException e) {
				// Sets the interrupt flag again so that the thread's owner can still see it.
				Thread.currentThread().interrupt();
			} catch (Exception e) {
				Logger.warn(e, "Could not reconnect {}", info.getName());
			}
		}, "Reconnect tab").start();
	}

	/**
	 * Same as {@link #reconnect}, but the connection is set on the tab first, and {@code callback}
	 * runs on the UI thread.
	 */
	protected void restoreConnection(ComponentState state, Consumer<Connection2> callback) {
		// Setting the connection and calling the callback both happen on the UI thread, so the
		// listeners always run before the callback.
		reconnect(state, connection -> runInUiThread(() -> {
			connectionModel.setConnection(connection);
			callback.accept(connection);
		}));
	}

	/** Same as {@link #saveConnectionState}: what the tab needs to reopen its connection. */
	protected void storeTabState(ComponentState state) {
		saveConnectionState(state);
	}

	/** Same as {@link #saveQueryState}. */
	protected void storeQuery(ComponentState state) {
		saveQueryState(state);
	}

	/** Same as {@link #restoreQueryState}. */
	protected void restoreQuery(ComponentState state) {
		restoreQueryState(state);
	}

	/** Same as {@link #saveEditorState}. */
	protected void storeFields(ComponentState state) {
		saveEditorState(state);
	}

	/** Same as {@link #restoreEditorState}. */
	protected void restoreFields(ComponentState state) {
		restoreEditorState(state);
	}

	/** Same as {@link #saveSortState}. */
	protected void storeSort(ComponentState state) {
		saveSortState(state);
	}

	/** Sets the sort saved by {@link #saveSortState}, when there is one. */
	protected void restoreSort(ComponentState state) {
		// Reads the key that saveSortState writes; a missing entry or one that is not a string
		// leaves the sort unchanged.
		Object sort = state.get("sort.text");
		if (sort instanceof String text) {
			QueryModel query = (QueryModel) queryController.getModel();
			query.setSort(text);
			queryController.setModel(query);
		}
	}

	/** Same as {@link #savePagingState}. */
	protected void storePaging(ComponentState state) {
		savePagingState(state);
	}

	/** Same as {@link #restorePagingState}. */
	protected void restorePaging(ComponentState state) {
		restorePagingState(state);
	}

	/** Same as {@link #saveViewState}. */
	protected void storeViewMode(ComponentState state) {
		saveViewState(state);
	}

	/** Same as {@link #restoreViewState}. */
	protected void restoreViewMode(ComponentState state) {
		restoreViewState(state);
	}

	/** Same as {@link #saveResultState}. */
	protected void storeResults(ComponentState state) {
		saveResultState(state);
	}

	/** Same as {@link #restoreResultState}. */
	protected void restoreResults(ComponentState state) {
		restoreResultState(state);
	}

	/** Same as {@link #saveOptionsState}: the options every tab saves. */
	protected void storeCommonState(ComponentState state) {
		saveOptionsState(state);
	}

	/** Same as {@link #saveLayoutState}. */
	protected void storeLayout(ComponentState state) {
		saveLayoutState(state);
	}

	/** Same as {@link #restoreLayoutState}. */
	protected void restoreLayout(ComponentState state) {
		restoreLayoutState(state);
	}

	protected void saveConnectionState(ComponentState state) {
		UUID id = getConnectionId();
		if (id != null) {
			// A tab without a connection writes no key, so reconnect does nothing on restore.
			state.put("connection.id", id.toString());
		}
	}

	protected void saveQueryState(ComponentState state) {
		// Reading the model refreshes it from the row, so the state holds what the user typed.
		QueryModel query = (QueryModel) queryController.getModel();
		state.put("query.filter", query.getFilter());
		state.put("query.projection", query.getProjection());
		state.put("query.sort", query.getSort());
		state.put("query.skip", query.getSkip());
		state.put("query.limit", query.getLimit());
		state.put("query.name", query.getQueryName());
		state.put("query.id", query.getId());
		state.put("query.folder", query.getParentFolder());
		state.put("query.database", databaseName);
		state.put("query.collection", collectionName);
	}

	protected void restoreQueryState(ComponentState state) {
		QueryModel query = new QueryModel();
		if (state.get("query.id") != null) {
			// The id is stored as text whatever type the state returns.
			query.setId(state.get("query.id").toString());
		}
		query.setFilter((String) state.get("query.filter"));
		query.setProjection((String) state.get("query.projection"));
		query.setSort((String) state.get("query.sort"));
		query.setQueryName((String) state.get("query.name"));
		query.setParentFolder((String) state.get("query.folder"));
		// Skip and limit accept numbers or numeric strings and default to 0; for example "20"
		// gives 20 and "x" gives 0.
		query.setSkip(intValue(state.get("query.skip"), 0));
		query.setLimit(intValue(state.get("query.limit"), 0));
		queryController.setModel(query);
		// The restored query is also the baseline, so a restored tab starts out unmodified.
		savedQuery = new QueryModel(query);
	}

	protected void saveEditorState(ComponentState state) {
		state.put("editor.restore", restoreEditor);
	}

	protected void restoreEditorState(ComponentState state) {
		// Only a stored Boolean true turns the flag on; a missing entry or any other value gives
		// false.
		restoreEditor = Boolean.TRUE.equals(state.get("editor.restore"));
	}

	protected void saveOptionsState(ComponentState state) {
		state.put("aiHelperExpanded", aiHelperExpanded);
	}

	protected void restoreOptionsState(ComponentState state) {
		aiHelperExpanded = Boolean.TRUE.equals(state.get("aiHelperExpanded"));
	}

	protected void savePagingState(ComponentState state) {
		state.put("paging.offset", getPageOffset());
		state.put("paging.size", getPageSize());
	}

	protected void restorePagingState(ComponentState state) {
		// The offset goes straight into the pager, so the next refresh starts there.
		resultPager.setOffset(intValue(state.get("paging.offset"), 0));
		// A missing size falls back to the preference, or to 50.
		setPageSize(intValue(state.get("paging.size"), defaultPageSize()));
	}

	protected void saveLayoutState(ComponentState state) {
		if (!SwtUtils.isNullOrDisposed(sash)) {
			// Stored as a list of Integer; restoreLayoutState accepts any numbers back.
			List<Integer> weights = new ArrayList<>();
			for (int w : sash.getWeights()) {
				weights.add(w);
			}
			state.put("layout.weights", weights);
		}
	}

	protected void restoreLayoutState(ComponentState state) {
		// The pattern binds list only when the entry is a List; anything else leaves the layout
		// alone.
		if (SwtUtils.isNullOrDisposed(sash) || !(state.get("layout.weights") instanceof List<?> list)) {
			return;
		}
		int[] weights = new int[list.size()];
		for (int i = 0; i < weights.length; i++) {
			// Entries that are not numbers become a weight of 1.
			weights[i] = intValue(list.get(i), 1);
		}
		// Applied only when the count matches sash.getChildren(); otherwise the current weights
		// stay.
		if (weights.length == sash.getChildren().length) {
			sash.setWeights(weights);
		}
	}

	protected void saveResultState(ComponentState state) {
		// Records whether the first query had still not run.
		state.put("result.pending", initialQueryPending);
	}

	/** Runs the restored query again when it had run before the tab was saved. */
	protected void restoreResultState(ComponentState state) {
		// Only an explicit false runs the query again; a missing entry does not.
		if (Boolean.FALSE.equals(state.get("result.pending"))) {
			refresh();
		}
	}

	protected void saveViewState(ComponentState state) {
		state.put("view.readOnly", readOnly);
	}

	protected void restoreViewState(ComponentState state) {
		// Sets only the flag; the lock button and the editors follow at the next setReadOnly call.
		readOnly = Boolean.TRUE.equals(state.get("view.readOnly"));
	}

	protected void saveSortState(ComponentState state) {
		state.put("sort.text", ((QueryModel) queryController.getModel()).getSort());
	}

	/** Entries written last, for subclasses; none here. */
	protected void saveExtraState(ComponentState state) {
	}

	/** Keeps the state's entries that no section reads, so a later save writes them back. */
	protected void restoreExtraState(ComponentState state) {
		Map<String, Object> all = state.toMap();
		Map<String, Object> extra = new LinkedHashMap<>();
		all.forEach((key, value) -> {
			// Keys with a dot belong to the sections above, and keys starting with "_" are
			// skipped, as are the two plain keys the tab writes itself. For example,
			// {"query.filter": ..., "zoom": 2} keeps only zoom.
			if (!key.startsWith("_") && !key.contains(".") && !"readOnlyLock".equals(key) && !"aiHelperExpanded".equals(key)) {
				extra.put(key, value);
			}
		});
		// An empty map is stored as null, so callers check only one case.
		extraState = extra.isEmpty() ? null : extra;
	}

	private static int intValue(Object value, int defaultValue) {
		// Accepts any Number, truncated so that 2.9 gives 2, or a trimmed decimal string, so that
		// " 7 " gives 7; anything else, null included, gives the default.
		if (value instanceof Number n) {
			return n.intValue();
		}
		if (value instanceof String s) {
			try {
				return Integer.parseInt(s.trim());
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}
}
