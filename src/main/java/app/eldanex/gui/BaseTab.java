package app.eldanex.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;

import app.utils.PromptResult;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import app.utils.gui.dialogs.MessageBoxes;
import t3.eldanex.gui.bookmarks.BookmarkSaveDialog;
import t3.eldanex.gui.saved.SavedQueryManager;
import t3.utils.editors.JsonEditor;
import t3.utils.gui.CloseConfirmable;
import t3.utils.query.QueryModel;
import t3.utils.saved.ui.dialog.ResourceLocation;
import t3.utils.saved.ui.dialog.ShareOperation;
import t3.utils.saved.ui.dialog.ShareResult;
import t3.utils.state.ComponentState;
import t3.utils.store.AppPreferences;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.tree.DatabaseRef;
import t3.utils.tree.NamedEntity;

/**
 * Base of the query tabs of one collection: a query row (filter, projection, sort), a toolbar
 * (run, refresh, save, read-only lock), the results and a paging footer. The query runs in the
 * background on the tab's connection; the results show as JSON. The tab's state is saved and
 * restored section by section ({@code save...State}/{@code restore...State}), and it prompts for
 * unsaved query changes and dirty JSON editors before it closes.
 */
public abstract class BaseTab extends Composite implements CloseConfirmable {

	/** Most documents shown per page when the preferences give none. */
	public static final int DEFAULT_PAGE_SIZE = 50;

	private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true)
			.build();

	/** The connection the tab queries, told to its listeners when it changes. */
	public static final class ConnectionHolder {

		private volatile Connection2 connection;

		private final List<Consumer<Connection2>> listeners = new CopyOnWriteArrayList<>();

		public Connection2 getConnection() {
			return connection;
		}

		public void setConnection(Connection2 connection) {
			this.connection = connection;
			listeners.forEach(l -> l.accept(connection));
		}

		public void addListener(Consumer<Connection2> listener) {
			listeners.add(listener);
		}
	}

	/** Holds the tab's query; {@link #getModel()} is a {@link QueryModel}. */
	public final class QueryController {

		private QueryModel model = new QueryModel();

		/** The query as shown in the query row. */
		public Object getModel() {
			readQueryRow();
			return model;
		}

		void setModel(QueryModel model) {
			this.model = model;
			writeQueryRow();
		}
	}

	protected final AppWindow appWindow;

	protected final ConnectionHolder connectionModel = new ConnectionHolder();

	protected String databaseName;

	protected String collectionName;

	/** State entries written after all sections (see {@link #saveExtraState}); may be null. */
	protected Map<String, Object> extraState;

	/** True until the first query of the tab ran. */
	protected boolean initialQueryPending = true;

	protected Composite queryArea;

	protected Composite toolbar;

	protected Composite resultsArea;

	protected Composite footer;

	protected Button readOnlyLockButton;

	private final DocWriter tabItem;

	private final QueryController queryController = new QueryController();

	private final List<JsonEditor> jsonEditors = new ArrayList<>();

	private QueryModel savedQuery = new QueryModel();

	private SashForm sash;

	private Text filterText;

	private Text projectionText;

	private Text sortText;

	private Spinner pageSizeSpinner;

	private StyledText resultsText;

	private Label footerLabel;

	private Button previousButton;

	private Button nextButton;

	private Button runButton;

	private int pageOffset;

	private int suspended;

	private boolean readOnly;

	private boolean restoreEditor;

	private boolean aiHelperExpanded;

	private volatile int queryRun;

	protected BaseTab(Composite parent, AppWindow appWindow, Connection2 connection, DocWriter tabItem, String db,
			String collection) {
		super(parent, SWT.NONE);
		this.appWindow = appWindow;
		this.tabItem = tabItem;
		this.databaseName = db;
		this.collectionName = collection;
		connectionModel.setConnection(connection);
		connectionModel.addListener(c -> runInUiThread(() -> {
			updateTabLabel();
			updateToolbar();
		}));
		if (tabItem != null && !tabItem.isDisposed() && tabItem.getParent() == parent) {
			tabItem.setControl(this);
		}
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
		setReadOnly(readOnlyLockButton != null && readOnlyLockButton.getSelection(), true);
	}

	/** Called after the constructor of the subclass finished. */
	public void postCreate() {
		updateToolbar();
		layout(true, true);
	}

	/** Lays the controls out again, for a tab whose controls were built or changed. */
	public void initControls() {
		updateToolbar();
		layout(true, true);
	}

	/** Called when a page of documents was shown. */
	public void onDocumentsLoaded(int docsLoaded, int subDocsLoaded, boolean isSummary) {
		if (SwtUtils.isNullOrDisposed(footerLabel)) {
			return;
		}
		String text = docsLoaded == 0 ? "No documents"
				: "Documents " + (pageOffset + 1) + " to " + (pageOffset + docsLoaded);
		if (subDocsLoaded > 0) {
			text += " (" + subDocsLoaded + " embedded)";
		}
		if (isSummary) {
			text += " - summary";
		}
		footerLabel.setText(text);
		footer.layout(true);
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
		updateTabLabel();
		refresh();
	}

	// ------------------------------------------------------------------ controls

	private void createControls() {
		setLayout(new GridLayout(1, false));

		queryArea = new Composite(this, SWT.NONE);
		queryArea.setLayout(new GridLayout(6, false));
		queryArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		filterText = queryField(queryArea, "Query", "{}", 3);
		projectionText = queryField(queryArea, "Projection", "{}", 1);
		sortText = queryField(queryArea, "Sort", "{}", 1);

		toolbar = new Composite(this, SWT.NONE);
		toolbar.setLayout(new GridLayout(5, false));
		toolbar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		runButton = button(toolbar, "Run", this::executeQuery);
		button(toolbar, "Refresh", this::refresh);
		button(toolbar, "Save Query", () -> saveQuery((QueryModel) getQueryController().getModel(),
				getSaveTarget((QueryModel) getQueryController().getModel())));
		readOnlyLockButton = new Button(toolbar, SWT.TOGGLE);
		readOnlyLockButton.setText("Read-only");
		readOnlyLockButton.addListener(SWT.Selection, e -> applyReadOnlyLock());
		Label spacer = new Label(toolbar, SWT.NONE);
		spacer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		sash = new SashForm(this, SWT.VERTICAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		resultsArea = new Composite(sash, SWT.NONE);
		resultsArea.setLayout(new GridLayout(1, false));
		resultsText = new StyledText(resultsArea, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		resultsText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		footer = new Composite(this, SWT.NONE);
		footer.setLayout(new GridLayout(5, false));
		footer.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
		previousButton = button(footer, "<", () -> showPage(pageOffset - getPageSize()));
		nextButton = button(footer, ">", () -> showPage(pageOffset + getPageSize()));
		new Label(footer, SWT.NONE).setText("Page size");
		pageSizeSpinner = new Spinner(footer, SWT.BORDER);
		pageSizeSpinner.setValues(defaultPageSize(), 1, 10000, 0, 10, 100);
		footerLabel = new Label(footer, SWT.NONE);
		footerLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	private Text queryField(Composite parent, String label, String initial, int span) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER | SWT.SINGLE);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, span == 3 ? 5 : 1, 1);
		text.setLayoutData(data);
		text.setText(initial);
		text.addListener(SWT.DefaultSelection, e -> executeQuery());
		return text;
	}

	private static Button button(Composite parent, String label, Runnable action) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		button.addListener(SWT.Selection, e -> action.run());
		return button;
	}

	private static int defaultPageSize() {
		int size = AppPreferences.getInstance().getPageSize();
		return size > 0 ? size : DEFAULT_PAGE_SIZE;
	}

	private int getPageSize() {
		return SwtUtils.isNullOrDisposed(pageSizeSpinner) ? defaultPageSize() : pageSizeSpinner.getSelection();
	}

	/** Enables the toolbar and paging buttons for the tab's connection and state. */
	public void updateToolbar() {
		if (isDisposed()) {
			return;
		}
		boolean connected = getConnection() != null && getConnection().isConnected();
		runButton.setEnabled(connected);
		previousButton.setEnabled(connected && pageOffset > 0);
		nextButton.setEnabled(connected);
	}

	/** Locks the tab against changes or unlocks it; {@code updateButton} sets the lock button too. */
	public void setReadOnly(boolean readOnly, boolean updateButton) {
		this.readOnly = readOnly;
		if (updateButton && !SwtUtils.isNullOrDisposed(readOnlyLockButton)) {
			readOnlyLockButton.setSelection(readOnly);
		}
		jsonEditors.forEach(e -> {
			if (!e.isDisposed()) {
				e.setEditable(!readOnly);
			}
		});
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	/** Opens the AI helper beside the results (the choice is saved with the tab). */
	public void expandAiHelper() {
		aiHelperExpanded = true;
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

	public String getDatabaseName() {
		return databaseName;
	}

	public String getCollectionName() {
		return collectionName;
	}

	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}

	/** Points the tab at another database and collection. */
	public void setNamespace(String db, String collection) {
		this.databaseName = db;
		this.collectionName = collection;
		pageOffset = 0;
	}

	public QueryController getQueryController() {
		return queryController;
	}

	/** Registers a JSON editor of this tab, so it is asked about before the tab closes. */
	public void addJsonEditor(JsonEditor editor) {
		jsonEditors.add(editor);
		editor.addDisposeListener(e -> jsonEditors.remove(editor));
		editor.setEditable(!readOnly);
	}

	/** The first JSON editor with unsaved edits (null for none) and how many are dirty. */
	public Pair<JsonEditor, Integer> getDirtyJsonEditor() {
		JsonEditor first = null;
		int count = 0;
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
		if (suspended > 0) {
			suspended--;
		}
	}

	public boolean areEventsSuspended() {
		return suspended > 0;
	}

	/** Runs on the UI thread (now, when called there) unless the tab is disposed by then. */
	public void runInUiThread(Runnable task) {
		Display display = isDisposed() ? null : getDisplay();
		if (display == null || display.isDisposed()) {
			return;
		}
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
		if (SwtUtils.isNullOrDisposed(filterText)) {
			return;
		}
		QueryModel model = queryController.model;
		model.setFilter(filterText.getText());
		model.setProjection(projectionText.getText());
		model.setSort(sortText.getText());
		model.setLimit(getPageSize());
	}

	private void writeQueryRow() {
		if (SwtUtils.isNullOrDisposed(filterText)) {
			return;
		}
		QueryModel model = queryController.model;
		filterText.setText(StringUtils.defaultIfBlank(model.getFilter(), "{}"));
		projectionText.setText(StringUtils.defaultIfBlank(model.getProjection(), "{}"));
		sortText.setText(StringUtils.defaultIfBlank(model.getSort(), "{}"));
		if (model.getLimit() > 0) {
			pageSizeSpinner.setSelection(model.getLimit());
		}
	}

	/** Runs the query from the first page. */
	public void executeQuery() {
		initialQueryPending = false;
		showPage(0);
	}

	/** Runs the query again on the current page. */
	public void refresh() {
		showPage(pageOffset);
	}

	/** Empties the results. */
	public void clearResults() {
		queryRun++;
		if (!SwtUtils.isNullOrDisposed(resultsText)) {
			resultsText.setText("");
			footerLabel.setText("");
		}
	}

	private void showPage(int offset) {
		Connection2 connection = getConnection();
		if (isDisposed() || connection == null || databaseName == null || collectionName == null) {
			return;
		}
		QueryModel query = (QueryModel) queryController.getModel();
		Document filter;
		Document projection;
		Document sort;
		try {
			filter = parse(query.getFilter());
			projection = parse(query.getProjection());
			sort = parse(query.getSort());
		} catch (RuntimeException e) {
			MessageBoxes.showError(getShell(), "Query", "The query is not valid JSON: " + e.getMessage());
			return;
		}
		pageOffset = Math.max(0, offset);
		int limit = getPageSize();
		int run = ++queryRun;
		String db = databaseName;
		String collection = collectionName;
		int skip = pageOffset;
		resultsText.setText("Running...");
		connection.executeAsync(() -> {
			List<String> docs = new ArrayList<>();
			String failure = null;
			try {
				FindIterable<Document> find = connection.getMongoDatabase(db).getCollection(collection).find(filter)
						.skip(skip).limit(limit);
				if (!projection.isEmpty()) {
					find = find.projection(projection);
				}
				if (!sort.isEmpty()) {
					find = find.sort(sort);
				}
				try (MongoCursor<Document> cursor = find.iterator()) {
					while (cursor.hasNext()) {
						docs.add(cursor.next().toJson(JSON));
					}
				}
			} catch (RuntimeException e) {
				Logger.warn(e, "Query on {}.{} failed", db, collection);
				failure = e.getMessage();
			}
			String error = failure;
			runInUiThread(() -> {
				if (run != queryRun) {
					return;
				}
				if (error != null) {
					resultsText.setText("Query failed: " + error);
					footerLabel.setText("");
				} else {
					resultsText.setText(String.join("\n", docs));
					onDocumentsLoaded(docs.size(), 0, false);
				}
				updateToolbar();
			});
		});
	}

	private static Document parse(String json) {
		return StringUtils.isBlank(json) ? new Document() : Document.parse(json);
	}

	/** Points the tab at a collection on a connection; runs the query unless {@code restoring}. */
	public void openCollection(Connection2 connection, String db, String collection, boolean restoring) {
		connectionModel.setConnection(connection);
		setNamespace(db, collection);
		updateTabLabel();
		updateToolbar();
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
		QueryModel copy = new QueryModel(query);
		copy.setParentFolder(folder);
		boolean saved;
		if (StringUtils.isNotBlank(copy.getQueryName())) {
			ShareResult result = SavedQueryManager.DEFAULT.save(copy);
			saved = result.isSaved();
			if (!saved) {
				MessageBoxes.showError(getShell(), "Save Query", "The query could not be saved: " + result.getMessage());
			}
		} else {
			saved = BookmarkSaveDialog.saveBookmark(getShell(), copy, false, ShareOperation.QUERY_SAVE_UNSAVED_CHANGES,
					ResourceLocation.COLLECTION_TAB, null, folder, true);
		}
		if (saved) {
			query.setQueryName(copy.getQueryName());
			savedQuery = new QueryModel(query);
		}
		return saved;
	}

	// ------------------------------------------------------------------ closing

	@Override
	public boolean canClose(boolean force) {
		return force || canCloseNow();
	}

	/** Asks about unsaved changes; false when the user cancelled closing. */
	public boolean canCloseNow() {
		PromptResult result = new PromptResult();
		checkUnsavedChanges(result);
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
		if (open != null && open.isConnected()) {
			callback.accept(open);
			return;
		}
		ConnectionInfo info = registry.findConnection(uuid);
		if (info == null) {
			Logger.info("The connection of a saved tab no longer exists: {}", uuid);
			return;
		}
		new Thread(() -> {
			try {
				callback.accept(registry.connect(info, ConnectionAction.CONNECT, null).get());
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (Exception e) {
				Logger.warn(e, "Could not reconnect {}", info.getName());
			}
		}, "Reconnect tab").start();
	}

	protected void saveConnectionState(ComponentState state) {
		UUID id = getConnectionId();
		if (id != null) {
			state.put("connection.id", id.toString());
		}
	}

	protected void saveQueryState(ComponentState state) {
		QueryModel query = (QueryModel) queryController.getModel();
		state.put("query.filter", query.getFilter());
		state.put("query.projection", query.getProjection());
		state.put("query.sort", query.getSort());
		state.put("query.name", query.getQueryName());
		state.put("query.id", query.getId());
		state.put("query.folder", query.getParentFolder());
		state.put("query.database", databaseName);
		state.put("query.collection", collectionName);
	}

	protected void restoreQueryState(ComponentState state) {
		QueryModel query = new QueryModel();
		if (state.get("query.id") != null) {
			query.setId(state.get("query.id").toString());
		}
		query.setFilter((String) state.get("query.filter"));
		query.setProjection((String) state.get("query.projection"));
		query.setSort((String) state.get("query.sort"));
		query.setQueryName((String) state.get("query.name"));
		query.setParentFolder((String) state.get("query.folder"));
		query.setLimit(getPageSize());
		queryController.setModel(query);
		savedQuery = new QueryModel(query);
	}

	protected void saveEditorState(ComponentState state) {
		state.put("editor.restore", restoreEditor);
	}

	protected void restoreEditorState(ComponentState state) {
		restoreEditor = Boolean.TRUE.equals(state.get("editor.restore"));
	}

	protected void saveOptionsState(ComponentState state) {
		state.put("aiHelperExpanded", aiHelperExpanded);
	}

	protected void restoreOptionsState(ComponentState state) {
		aiHelperExpanded = Boolean.TRUE.equals(state.get("aiHelperExpanded"));
	}

	protected void savePagingState(ComponentState state) {
		state.put("paging.offset", pageOffset);
		state.put("paging.size", getPageSize());
	}

	protected void restorePagingState(ComponentState state) {
		pageOffset = intValue(state.get("paging.offset"), 0);
		if (!SwtUtils.isNullOrDisposed(pageSizeSpinner)) {
			pageSizeSpinner.setSelection(intValue(state.get("paging.size"), defaultPageSize()));
		}
	}

	protected void saveLayoutState(ComponentState state) {
		if (!SwtUtils.isNullOrDisposed(sash)) {
			List<Integer> weights = new ArrayList<>();
			for (int w : sash.getWeights()) {
				weights.add(w);
			}
			state.put("layout.weights", weights);
		}
	}

	protected void restoreLayoutState(ComponentState state) {
		if (SwtUtils.isNullOrDisposed(sash) || !(state.get("layout.weights") instanceof List<?> list)) {
			return;
		}
		int[] weights = new int[list.size()];
		for (int i = 0; i < weights.length; i++) {
			weights[i] = intValue(list.get(i), 1);
		}
		if (weights.length == sash.getChildren().length) {
			sash.setWeights(weights);
		}
	}

	protected void saveResultState(ComponentState state) {
		state.put("result.pending", initialQueryPending);
	}

	/** Runs the restored query again when it had run before the tab was saved. */
	protected void restoreResultState(ComponentState state) {
		if (Boolean.FALSE.equals(state.get("result.pending"))) {
			refresh();
		}
	}

	protected void saveViewState(ComponentState state) {
		state.put("view.readOnly", readOnly);
	}

	protected void restoreViewState(ComponentState state) {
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
			if (!key.startsWith("_") && !key.contains(".") && !"readOnlyLock".equals(key) && !"aiHelperExpanded".equals(key)) {
				extra.put(key, value);
			}
		});
		extraState = extra.isEmpty() ? null : extra;
	}

	private static int intValue(Object value, int defaultValue) {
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
