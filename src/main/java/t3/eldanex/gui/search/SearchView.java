/*
 * Searches a connection, a database or a single collection for a text in field names and/or
 * values. startSearch() checks the form, builds a literal regex and an optional find narrowing,
 * then starts search() on the connection's executor under a new run number. search() walks
 * databases, collections and documents, and match() recurses through each document tree to collect
 * ResultRows. The rows reach the UI thread in batches through post(). post() and the loops drop
 * their work once searchRun has moved on because of a newer search, a reset or disposal.
 * getComponentState() and the restoring constructor share the KEY_ names, and the connection is
 * stored by id and reopened in the background.
 */
package t3.eldanex.gui.search;

import com.mongodb.Function;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.HighlightMode;
import app.utils.QueryPanel;
import app.utils.QueryPart;
import app.utils.ResultRow;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import app.utils.connman.StatsService;
import app.utils.gui.dialogs.MessageBoxes;
import dbdoc.utils.document.ArrayField;
import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.DocumentRoot;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.json.JsonWriter;
import t3.utils.query.QueryStore;
import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.store.AppPreferences;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.tabs.ActiveView;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;
import t3.utils.validation.ValidationException;

/**
 * Tab that searches a connection, one of its databases or one collection for a text: every
 * document of every collection in scope is read through the driver (optionally narrowed by a
 * find query: filter, projection, sort, skip and limit), and each field whose name or value
 * contains the text is listed with its
 * database, collection and document id. A listed document opens in a collection tab.
 */
public class SearchView extends ActiveView {

	/**
	 * These keys are written by getComponentState() and read back by the restoring constructor, so
	 * a renamed key must change on both sides.
	 */
	private static final String KEY_CONNECTION_ID = "connection.id";
	private static final String KEY_DATABASE = "database";
	private static final String KEY_COLLECTION = "collection";
	private static final String KEY_SEARCH_TEXT = "searchText";
	private static final String KEY_CASE_SENSITIVE = "caseSensitive";
	private static final String KEY_SEARCH_KEYS = "searchKeys";
	private static final String KEY_SEARCH_VALUES = "searchValues";
	private static final String KEY_FILTER = "filter";
	private static final String KEY_PROJECTION = "projection";
	private static final String KEY_SORT = "sort";
	private static final String KEY_SKIP = "skip";
	private static final String KEY_LIMIT = "limit";
	private static final String KEY_FILTERED = "filtered";

	/** Rows found by the running search are handed to the table in batches of this size. */
	private static final int BATCH_SIZE = 200;

	/**
	 * Null for a restored tab until reconnect() succeeds, and startSearch() refuses to run while
	 * it is null or closed.
	 */
	private Connection2 connection;
	/**
	 * Null means every database of the connection, and a null collectionName means every
	 * collection of the database.
	 */
	private String databaseName;
	private String collectionName;

	/** Whether the query narrowing the searched documents is shown and applied. */
	boolean filterEnabled;

	/** The result table. */
	TableViewer tableView;

	/** Formats document ids and field values for display. */
	final JsonWriter textFormatter = new JsonWriter().singleLine();

	/**
	 * This is the table's input list, so additions must go both here and to the viewer. It is
	 * changed only on the UI thread, in post(), reset() and startSearch().
	 */
	private final List<ResultRow> rows = new ArrayList<>();

	private Label scopeLabel;
	private Text searchText;
	private Button caseSensitiveButton;
	private Button searchKeysButton;
	private Button searchValuesButton;
	private ToolBar toolBar;
	private ToolItem runItem;
	private ToolItem filterItem;
	private ToolItem actionsItem;
	private Composite filterPanel;
	/** The query (filter, projection, sort, skip, limit) that narrows the searched documents. */
	QueryToolbar queryToolbar;
	private Label statusLabel;

	/** Counts searches; a running search stops when a newer one starts or the tab is reset. */
	private volatile int searchRun;

	private SearchView(Composite parent, Connection2 connection, String databaseName, String collectionName) {
		super(parent, SWT.NONE);
		this.connection = connection;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		// Must be set before createControls(), which reads it for the filter toggle and the
		// panel's visibility.
		this.filterEnabled = AppPreferences.getInstance().isValueSearchFiltered();
		createControls();
		// a running search stops once the tab is gone
		addDisposeListener(e -> searchRun++);
	}

	/**
	 * Restores a search tab from saved state; the argument map holds the parent and, if any, the
	 * tab item. The saved connection is reopened in the background.
	 */
	SearchView(SearchTabType state, ArgumentMap argMap) {
		// No connection is passed here. The saved id is reopened at the end, and until then the
		// tab shows "(not connected)".
		this((Composite) argMap.get("parent"), null, (String) state.get(KEY_DATABASE),
				(String) state.get(KEY_COLLECTION));
		Object item = argMap.get("tabItem");
		// The tab item takes this view as its control only if the item is still alive and belongs
		// to the same folder as the view.
		if (item instanceof DocWriter tab && !tab.isDisposed() && tab.getParent() == getParent()) {
			tab.setControl(this);
		}
		searchText.setText(StringUtils.defaultString((String) state.get(KEY_SEARCH_TEXT)));
		// Defaults for missing values: case sensitivity is off unless saved as TRUE, and the
		// field-name and value checks stay on unless saved as FALSE.
		caseSensitiveButton.setSelection(Boolean.TRUE.equals(state.get(KEY_CASE_SENSITIVE)));
		searchKeysButton.setSelection(!Boolean.FALSE.equals(state.get(KEY_SEARCH_KEYS)));
		searchValuesButton.setSelection(!Boolean.FALSE.equals(state.get(KEY_SEARCH_VALUES)));
		// Missing or non-numeric skip and limit become 0 through number().
		queryToolbar.setQuery((String) state.get(KEY_FILTER), (String) state.get(KEY_PROJECTION),
				(String) state.get(KEY_SORT), number(state.get(KEY_SKIP)), number(state.get(KEY_LIMIT)), false, null);
		Object filtered = state.get(KEY_FILTERED);
		// The saved flag overrides the preference only when it was stored as a Boolean.
		if (filtered instanceof Boolean) {
			filterEnabled = (Boolean) filtered;
		}
		setFiltered(filterEnabled);
		reconnect(state.get(KEY_CONNECTION_ID));
	}

	/**
	 * Creates a search tab on the connection; a null database searches all databases, a null
	 * collection all collections of the database.
	 */
	public static SearchView create(Connection2 connection, String databaseName, String collectionName,
			ViewTabFolder folder) {
		return new SearchView(folder, connection, databaseName, collectionName);
	}

	@Override
	public void initialize() {
		super.initialize();
		// The tab label is written once initialization is done, then again whenever the connection
		// changes.
		updateTabLabel();
	}

	// ------------------------------------------------------------------ controls

	private void createControls() {
		setLayout(new GridLayout(1, false));

		SearchPanel header = new SearchPanel(this, SWT.NONE);
		header.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// Six columns: the scope label spans all six, and the second row has "Search for:", the
		// text, three checkboxes and the toolbar.
		header.setLayout(new GridLayout(6, false));

		scopeLabel = new Label(header, SWT.NONE);
		scopeLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));
		scopeLabel.setText("Search in: " + describeScope());

		new Label(header, SWT.NONE).setText("Search for:");
		searchText = new Text(header, SWT.BORDER | SWT.SEARCH);
		searchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Enter in the search field runs the search, and each edit rechecks whether Run is
		// enabled.
		searchText.addListener(SWT.DefaultSelection, e -> runSearch());
		searchText.addListener(SWT.Modify, e -> notifyChanged());

		caseSensitiveButton = new Button(header, SWT.CHECK);
		caseSensitiveButton.setText("Case sensitive");
		caseSensitiveButton.addSelectionListener(new UpdateListener(this));

		searchKeysButton = new Button(header, SWT.CHECK);
		searchKeysButton.setText("Field names");
		searchKeysButton.setSelection(true);
		searchKeysButton.addSelectionListener(new UpdateListener(this));

		searchValuesButton = new Button(header, SWT.CHECK);
		searchValuesButton.setText("Values");
		searchValuesButton.setSelection(true);
		searchValuesButton.addSelectionListener(new UpdateListener(this));

		toolBar = new ToolBar(header, SWT.FLAT | SWT.RIGHT);
		runItem = new ToolItem(toolBar, SWT.PUSH);
		runItem.setImage(IconFactory.getImage(IconName.Run));
		runItem.setToolTipText("Run search");
		runItem.addSelectionListener(new RunSearchListener(this));

		ToolItem resetItem = new ToolItem(toolBar, SWT.PUSH);
		resetItem.setImage(IconFactory.getImage(IconName.Broom));
		resetItem.setToolTipText("Reset");
		resetItem.addSelectionListener(new ResetListener(this));

		filterItem = new ToolItem(toolBar, SWT.CHECK);
		filterItem.setImage(IconFactory.getImage(IconName.FindQueryOptions));
		filterItem.setToolTipText("Narrow the searched documents with a query");
		filterItem.setSelection(filterEnabled);
		filterItem.addSelectionListener(new ToggleListener(this));

		actionsItem = new ToolItem(toolBar, SWT.PUSH);
		actionsItem.setImage(IconFactory.getImage(IconName.CogWheel));
		actionsItem.setToolTipText("Actions");
		actionsItem.addSelectionListener(new ActionSelectionListener(this));

		filterPanel = new Composite(this, SWT.NONE);
		filterPanel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		filterPanel.setLayout(new GridLayout(2, false));
		// The query bar reports its edits through notifyChanged and reads the current collection
		// name through the supplier.
		queryToolbar = new QueryToolbar(filterPanel, this::notifyChanged, () -> collectionName);

		tableView = new TableViewer(this, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		Table table = tableView.getTable();
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		tableView.setContentProvider(ArrayContentProvider.getInstance());
		addColumn("Database", 120, new StyledTextProvider(this));
		addColumn("Collection", 160, new DetailStyledProvider(this));
		addColumn("_id", 200, new ColumnTextProvider(this));
		// The Field and Value columns highlight the key and value match ranges that match() stored
		// in each row.
		addColumn("Field", 180, SwtUtils.wrapLabelProvider(
				new HighlightStyledProvider((Function<ResultRow, String>) ResultRow::getKeyText, HighlightMode.KEY)));
		addColumn("Value", 300, SwtUtils.wrapLabelProvider(
				new HighlightStyledProvider((Function<ResultRow, String>) ResultRow::getValueText, HighlightMode.VALUE)));
		// The viewer shows the same list object that post() and reset() change.
		tableView.setInput(rows);
		OpenItemListener openItem = new OpenItemListener(this);
		// A double-click or Enter on a row opens it. The untyped event is wrapped into a
		// SelectionEvent for the shared listener.
		table.addListener(SWT.DefaultSelection, e -> openItem.widgetSelected(new SelectionEvent(e)));

		statusLabel = new Label(this, SWT.NONE);
		statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));

		// Applies the initial filter visibility, then sets Run's initial enabled state.
		setFiltered(filterEnabled);
		notifyChanged();
	}

	private void addColumn(String title, int width, CellLabelProvider labelProvider) {
		TableViewerColumn column = new TableViewerColumn(tableView, SWT.LEFT);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.getColumn().setResizable(true);
		column.setLabelProvider(labelProvider);
	}

	private String describeScope() {
		// For example, no database gives "<all collections>", database "shop" alone gives
		// "shop.<all collections>", and "shop" with "orders" gives "shop.orders".
		if (databaseName == null) {
			return "<all collections>";
		}
		if (collectionName == null) {
			return databaseName + ".<all collections>";
		}
		return databaseName + "." + collectionName;
	}

	private void updateTabLabel() {
		DocWriter item = getTabItem();
		if (item != null && !item.isDisposed()) {
			// The tab text shows only the scope, while the label inside the view also names the
			// connection.
			item.setText("Search in: " + describeScope());
		}
		if (!SwtUtils.isNullOrDisposed(scopeLabel)) {
			String name = connection == null ? "(not connected)" : connection.getName();
			scopeLabel.setText("Search in: " + name + " - " + describeScope());
		}
	}

	// ------------------------------------------------------------------ actions

	/**
	 * The connection searched, or null while a restored tab is not connected yet.
	 */
	public Connection2 getConnection() {
		return connection;
	}

	/**
	 * Shows or hides the query that narrows the searched documents.
	 */
	public void setFiltered(boolean filtered) {
		filterEnabled = filtered;
		// Either control may be absent or disposed, so each one is checked on its own.
		if (!SwtUtils.isNullOrDisposed(filterItem)) {
			filterItem.setSelection(filtered);
		}
		if (SwtUtils.isNullOrDisposed(filterPanel)) {
			return;
		}
		filterPanel.setVisible(filtered);
		((GridData) filterPanel.getLayoutData()).exclude = !filtered;
		layout(true, true);
	}

	/**
	 * Enables the run action when there is a text to search for and somewhere to look for it.
	 */
	@Override
	public void notifyChanged() {
		// Returns while the run item does not exist yet or is already disposed.
		if (SwtUtils.isNullOrDisposed(runItem)) {
			return;
		}
		runItem.setEnabled(!searchText.getText().isEmpty()
				&& (searchKeysButton.getSelection() || searchValuesButton.getSelection()));
	}

	/**
	 * Shows the menu of actions on the results below the actions item.
	 */
	public void showActions() {
		// A new menu is built on every call. Open needs exactly one selected row, and Run copies
		// the toolbar item's enabled state.
		Menu menu = new Menu(getShell(), SWT.POP_UP);
		boolean single = tableView.getTable().getSelectionCount() == 1;

		MenuItem open = new MenuItem(menu, SWT.PUSH);
		open.setText("Open document in collection tab");
		open.setEnabled(single);
		open.addSelectionListener(new OpenItemListener(this));

		MenuItem run = new MenuItem(menu, SWT.PUSH);
		run.setText("Run search");
		run.setEnabled(runItem.getEnabled());
		run.addSelectionListener(new RunSearchListener(this));

		MenuItem reset = new MenuItem(menu, SWT.PUSH);
		reset.setText("Reset");
		reset.addSelectionListener(new ResetListener(this));

		Rectangle bounds = actionsItem.getBounds();
		// The bounds are relative to the toolbar, so they are converted to display coordinates and
		// the menu opens just below the item.
		menu.setLocation(toolBar.toDisplay(bounds.x, bounds.y + bounds.height));
		menu.setVisible(true);
	}

	/**
	 * Stops a running search and clears the search text, the query and the results.
	 */
	public void reset() {
		// Bumped first, so the running search stops and any of its batches still queued are
		// dropped when post() runs them.
		searchRun++;
		searchText.setText("");
		// The query is reset to empty documents with skip and limit 0.
		queryToolbar.setQuery("{}", "{}", "{}", 0, 0, false, null);
		rows.clear();
		tableView.refresh();
		statusLabel.setText("");
		notifyChanged();
	}

	/**
	 * Searches the scope for the text in the background, listing the matches as they are found.
	 * A search already running stops.
	 */
	public void runSearch() {
		if (!FeatureFlags2.requireFeature(getShell(), Feature.VALUE_SEARCH)) {
			return;
		}
		startSearch();
	}

	/** What Run search does once the licence check passed. */
	void startSearch() {
		String target = searchText.getText();
		boolean keys = searchKeysButton.getSelection();
		boolean values = searchValuesButton.getSelection();
		// Repeats the rule from notifyChanged(), because startSearch() can also be called without
		// going through the Run item.
		if (target.isEmpty() || !(keys || values)) {
			return;
		}
		if (connection == null || !connection.isConnected()) {
			MessageBoxes.showError(getShell(), "Search", "The connection of this tab is not open.");
			return;
		}
		// With the filter off, the narrowing is the identity, and every document of each
		// collection is read.
		UnaryOperator<FindIterable<Document>> query = find -> find;
		if (filterEnabled) {
			Map<QueryPart, Object> errors = queryToolbar.getOptions();
			if (!errors.isEmpty()) {
				// Only the first invalid part is reported, with its error text.
				QueryPart part = errors.keySet().iterator().next();
				MessageBoxes.showError(getShell(), "Search", "The " + part.getDescription().toLowerCase(Locale.ROOT)
						+ " is not valid: " + errors.get(part));
				return;
			}
			try {
				// Each part is parsed once, so the lambda holds fixed documents and numbers. Later
				// edits in the query bar do not affect a search that is already running.
				Document filter = QueryPanel.parse(queryToolbar.getQuery());
				Document projection = QueryPanel.parse(queryToolbar.getProjection());
				Document sort = QueryPanel.parse(queryToolbar.getSort());
				int skip = queryToolbar.getSkip();
				int limit = queryToolbar.getLimit();
				query = find -> find.filter(filter).projection(projection).sort(sort).skip(skip).limit(limit);
			} catch (ValidationException e) {
				MessageBoxes.showError(getShell(), "Search", e.getMessage());
				return;
			}
			// Recorded only after every part has parsed, so invalid queries are never stored.
			QueryStore.getInstance().add(new QueryState(queryToolbar.getQuery(), queryToolbar.getProjection(),
					queryToolbar.getSort(), queryToolbar.getSkip(), queryToolbar.getLimit(), false, null));
		}
		UnaryOperator<FindIterable<Document>> narrow = query;
		// LITERAL makes the text match as written, so "a.b" matches only "a.b". Without case
		// sensitivity, UNICODE_CASE extends case folding beyond ASCII.
		int flags = Pattern.LITERAL | (caseSensitiveButton.getSelection() ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		Pattern pattern = Pattern.compile(target, flags);

		// Taking a new number invalidates every older run. Its loops stop at their next check and
		// its queued posts are ignored.
		int run = ++searchRun;
		rows.clear();
		tableView.refresh();
		statusLabel.setText("Searching...");
		// The fields are copied into locals, so the background search keeps working on the scope
		// it started with even if setConnection() runs meanwhile.
		Connection2 conn = connection;
		String db = databaseName;
		String coll = collectionName;
		Display display = getDisplay();
		conn.executeAsync(() -> search(run, display, conn, db, coll, narrow, pattern, keys, values));
	}

	// ------------------------------------------------------------------ searching

	private boolean isCurrent(int run) {
		return run == searchRun;
	}

	/**
	 * Runs off the UI thread: reads the documents of each collection in scope and hands the rows
	 * found to the table in batches.
	 */
	private void search(int run, Display display, Connection2 conn, String db, String coll,
			UnaryOperator<FindIterable<Document>> narrow,
			Pattern pattern, boolean keys, boolean values) {
		int documents = 0;
		int collections = 0;
		String failure = null;
		List<ResultRow> batch = new ArrayList<>();
		try {
			// A null database expands to every database name of the connection, and a null
			// collection to every collection name of each database.
			List<String> databases = db == null ? conn.getDatabaseNames() : List.of(db);
			for (String database : databases) {
				List<String> names = coll == null ? conn.listCollectionNames(database, false) : List.of(coll);
				for (String collection : names) {
					// The run is checked before each collection and each document, so a stop takes
					// effect after at most one more document.
					if (!isCurrent(run)) {
						return;
					}
					collections++;
					post(run, display, null, "Searching " + database + "." + collection + "...");
					// try-with-resources closes the cursor on an early return and on an exception
					// as well.
					try (MongoCursor<Document> cursor = narrow.apply(conn.getMongoDatabase(database).getCollection(collection)
							.find()).iterator()) {
						while (cursor.hasNext()) {
							if (!isCurrent(run)) {
								return;
							}
							DocumentRoot root = StatsService.toDocumentRoot(cursor.next());
							documents++;
							match(root, root, "", database, collection, pattern, keys, values, batch);
							// Once the batch reaches 200 rows it is posted and replaced with a new
							// list, because the queued UI task still holds the old one.
							if (batch.size() >= BATCH_SIZE) {
								post(run, display, batch, null);
								batch = new ArrayList<>();
							}
						}
					}
				}
			}
		} catch (RuntimeException e) {
			Logger.warn(e, "Search failed");
			failure = e.getMessage();
		}
		// The last partial batch is queued before the status, so the match count in the final
		// status includes it.
		post(run, display, batch, null);
		// For example: "Searched 120 documents in 3 collections." post() then appends the total
		// matches, as in "  7 matches.".
		String status = failure != null ? "Search failed: " + failure
				: "Searched " + documents + " documents in " + collections + " collections.";
		post(run, display, null, status);
	}

	/**
	 * Adds a row for each field below the node whose name or value matches.
	 */
	private void match(DocumentRoot root, DocumentEventListener node, String path, String database,
			String collection, Pattern pattern, boolean keys, boolean values, List<ResultRow> out) {
		List<?> children = node.getChildren();
		// A leaf node has no children list and adds nothing.
		if (children == null) {
			return;
		}
		for (int i = 0; i < children.size(); i++) {
			DocumentEventListener child = (DocumentEventListener) children.get(i);
			// Array elements are named by their index. So is any child without a name below a
			// nested node, while root children keep their name. This gives paths such as
			// "items.0.sku".
			String name = node instanceof ArrayField || StringUtils.isEmpty(child.getName()) && node != root
					? String.valueOf(i) : child.getName();
			String childPath = path.isEmpty() ? name : path + "." + name;
			// A node without a type counts as scalar. A non-scalar is shown as its whole subtree
			// formatted as JSON, but only its children are matched against values.
			boolean scalar = child.getType() == null || child.isScalar();
			String valueText = scalar ? valueText(child) : textFormatter.format(child);
			// Array indexes are never matched as names. Matching starts after the parent path, so
			// only the field's own name matches, yet the ranges stay offsets in the full path. For
			// path "a" and child "name", the search starts at 2 in "a.name".
			List<Pair<Integer, Integer>> keyMatches = keys && !(node instanceof ArrayField)
					? findMatches(childPath, pattern, path.isEmpty() ? 0 : path.length() + 1) : List.of();
			List<Pair<Integer, Integer>> valueMatches = values && scalar ? findMatches(valueText, pattern, 0) : List.of();
			if (!keyMatches.isEmpty() || !valueMatches.isEmpty()) {
				out.add(new ResultRow(database, collection, root, child, childPath, valueText, keyMatches, valueMatches));
			}
			// Recurses into embedded documents and arrays with the longer path.
			if (!scalar) {
				match(root, child, childPath, database, collection, pattern, keys, values, out);
			}
		}
	}

	/** A string value as it is; any other value as shell JSON. */
	private String valueText(DocumentEventListener node) {
		Object value = node.getValue();
		// Strings are shown raw, while numbers, dates and other values go through the JSON writer.
		return value instanceof String ? (String) value : textFormatter.format(node);
	}

	/** The (start, end) ranges of the pattern in the text, from the given offset on. */
	private static List<Pair<Integer, Integer>> findMatches(String text, Pattern pattern, int from) {
		List<Pair<Integer, Integer>> ranges = new ArrayList<>();
		Matcher matcher = pattern.matcher(text);
		// Collects every match in turn. For text "abab" and pattern "ab", the ranges are (0,2) and
		// (2,4).
		int start = from;
		// find(int) throws when the start lies beyond the text's length, so the loop stops there.
		while (start <= text.length() && matcher.find(start)) {
			ranges.add(new Pair<>(matcher.start(), matcher.end()));
			// An empty match moves the start on by one, so the loop cannot find the same spot
			// forever.
			start = matcher.end() > matcher.start() ? matcher.end() : matcher.end() + 1;
		}
		return ranges;
	}

	/** Adds rows and/or shows a status on the UI thread, unless the search is no longer current. */
	private void post(int run, Display display, List<ResultRow> found, String status) {
		// Nothing is queued once the display is gone.
		if (display.isDisposed()) {
			return;
		}
		display.asyncExec(() -> {
			// Checked again on the UI thread, because the tab may have been disposed or a newer
			// search started since the task was queued.
			if (isDisposed() || !isCurrent(run)) {
				return;
			}
			if (found != null && !found.isEmpty()) {
				rows.addAll(found);
				// Adding the rows to the viewer avoids a full refresh, and the rows list stays
				// equal to the viewer's input.
				tableView.add(found.toArray());
			}
			if (status != null) {
				// The status always ends with the total number of rows shown so far.
				statusLabel.setText(status + "  " + rows.size() + " matches.");
			}
		});
	}

	// ------------------------------------------------------------------ state

	private void reconnect(Object id) {
		// A tab saved without a connection stays unconnected.
		if (id == null) {
			return;
		}
		UUID uuid;
		try {
			// An id that does not parse as a UUID is logged, and the tab stays unconnected.
			uuid = UUID.fromString(id.toString());
		} catch (IllegalArgumentException e) {
			Logger.warn("Saved search tab has an invalid connection id {}", id);
			return;
		}
		ConnectionRegistry registry = ConnectionRegistry.getInstance();
		// A connection that is already open is reused directly, without opening another.
		Connection2 open = registry.getConnection(uuid);
		if (open != null && open.isConnected()) {
			setConnection(open);
			return;
		}
		ConnectionInfo info = registry.findConnection(uuid);
		if (info == null) {
			Logger.info("The connection of a saved search tab no longer exists: {}", uuid);
			return;
		}
		Display display = getDisplay();
		// Connecting waits on the returned future, so it runs on its own thread. The result is
		// handed to the UI thread and applied only if the tab still exists.
		new Thread(() -> {
			try {
				Connection2 connected = registry.connect(info, ConnectionAction.CONNECT, null).get();
				display.asyncExec(() -> {
					if (!isDisposed()) {
						setConnection(connected);
					}
				});
			} catch (InterruptedException e) {
				// Restores the interrupt flag that get() cleared.
				Thread.currentThread().interrupt();
			} catch (Exception e) {
				Logger.warn(e, "Could not reconnect {}", info.getName());
			}
		}, "Reconnect search tab").start();
	}

	private void setConnection(Connection2 connection) {
		this.connection = connection;
		updateTabLabel();
		// Refreshes the labels that name the connection and redraws the existing rows.
		tableView.refresh();
	}

	@Override
	public ComponentState getComponentState() {
		SearchTabType state = new SearchTabType();
		// Stored as a string, which reconnect() parses back with UUID.fromString.
		state.put(KEY_CONNECTION_ID, connection == null ? null : connection.getId().toString());
		state.put(KEY_DATABASE, databaseName);
		state.put(KEY_COLLECTION, collectionName);
		state.put(KEY_SEARCH_TEXT, searchText.getText());
		state.put(KEY_CASE_SENSITIVE, caseSensitiveButton.getSelection());
		state.put(KEY_SEARCH_KEYS, searchKeysButton.getSelection());
		state.put(KEY_SEARCH_VALUES, searchValuesButton.getSelection());
		state.put(KEY_FILTER, queryToolbar.getQuery());
		state.put(KEY_PROJECTION, queryToolbar.getProjection());
		state.put(KEY_SORT, queryToolbar.getSort());
		// Saved as numbers, which number() reads back and turns into 0 when absent.
		state.put(KEY_SKIP, queryToolbar.getSkip());
		state.put(KEY_LIMIT, queryToolbar.getLimit());
		state.put(KEY_FILTERED, filterEnabled);
		return state;
	}

	private static int number(Object value) {
		// Null or any non-number gives 0, and a Number is truncated to an int.
		return value instanceof Number n ? n.intValue() : 0;
	}

	@Override
	public boolean setFocus() {
		// Focus goes to the search field when it exists, and to the view otherwise.
		return SwtUtils.isNullOrDisposed(searchText) ? super.setFocus() : searchText.setFocus();
	}
}
