/*
 * Edits an aggregation pipeline held as an ordered list of StageEntry objects whose stage numbers
 * are always their position plus one, and after each change rebuilds the stage list, the enabled
 * actions and the JSON and script tabs through refreshView. Every run goes through run(): it
 * builds the pipeline from the enabled stages up to a count, takes a fresh request id, records it
 * as the latest run into its target and side, marks the target busy and starts an
 * AggregationRunner on its own named thread. The pendingRequests map lets a cancel or a newer run
 * into the same side drop an older result. The widgets must be built before any stage is selected
 * or refreshed, because selection and refresh go through the stage viewer. The whole editor is
 * saved as a ComponentState of strings, maps and lists, and the restoring constructor reads those
 * same keys back.
 */
package t3.eldanex.gui.aggregation;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationAlternate;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationMaxVariable;
import com.mongodb.client.model.CollationStrength;

import app.utils.NamedThread;
import app.utils.PromptResult;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionRegistry;
import app.utils.gui.dialogs.MessageBoxes;
import t3.eldanex.gui.tour.AggregationTutorial;
import t3.eldanex.mongodb.ui.split.SplitWeights;
import t3.utils.connman.version.ServerVersion;
import t3.utils.gui.TabLevel;
import t3.utils.state.ArgumentMap;
import t3.utils.store.AppPreferences;
import t3.utils.store.keys.PreferenceKey;
import t3.utils.widgets.ExtendedTabFolder;
import t3.utils.state.ComponentState;
import t3.utils.swt.tabs.ActiveView;
import t3.utils.swt.tabs.DocWriter;

/**
 * The aggregation editor tab: a pipeline of stages built one at a time for one collection, run
 * against the collection's connection, with the documents entering or leaving any stage shown on
 * demand, the pipeline as JSON and as a shell script, and the aggregation options (disk use,
 * collation, index hint).
 */
public class AggregationController extends ActiveView implements t3.utils.ui.view.ConnectionView {

	/** Stage operators offered in the operator list of the stage editor. */
	static final String[] STAGE_OPERATORS = {
			"$match", "$project", "$addFields", "$set", "$unset", "$group", "$sort", "$limit", "$skip",
			"$unwind", "$lookup", "$graphLookup", "$count", "$sortByCount", "$bucket", "$bucketAuto",
			"$facet", "$replaceRoot", "$replaceWith", "$sample", "$redact", "$geoNear", "$unionWith",
			"$setWindowFields", "$densify", "$fill", "$collStats", "$indexStats", "$out", "$merge"};

	/** Number of documents shown for a run or a stage preview. */
	static final int RESULT_LIMIT = 50;

	/**
	 * Relaxed, indented JSON, used both for stage bodies loaded from a query and for the Pipeline
	 * tab, so the two show the same formatting.
	 */
	private static final JsonWriterSettings JSON = JsonWriterSettings.builder()
			.outputMode(JsonMode.RELAXED).indent(true).build();

	/**
	 * Static and shared by every editor, so request ids never repeat across editors; the first run
	 * gets 1.
	 */
	private static final AtomicInteger REQUEST_IDS = new AtomicInteger();

	/** Counter set once the aggregation tour was shown. */
	static final String TUTORIAL_COUNTER = "feature_tour_aggregation_editor";

	/** The stages of the pipeline, in order; a stage's stageNum is its position plus one. */
	final List<StageEntry> stages = new ArrayList<>();

	/** Runs started and not yet shown: TRUE for the current run, FALSE for runs a newer one into the same side replaced. */
	final Map<Integer, Boolean> pendingRequests = new ConcurrentHashMap<>();

	/** The latest run into each side (a stage's input or output, the pipeline's output). */
	private final Map<List<Object>, Integer> latestRuns = new java.util.HashMap<>();

	/** The connection the pipeline runs on. */
	Connection2 connectionContext;

	/** Extra wait before results are shown; zero or less means none. */
	long resultDelayMillis;

	/** Index names of the collection, loaded for the index hint option; null until loaded. */
	List<String> indexNames;

	/** The inner tab that keyboard traversal acts on. */
	TabLevel selectedTab = TabLevel.STAGES;

	CTabItem codeTabItem;
	CTabItem pipelineTabItem;
	/**
	 * Both flags are cleared by markTabsStale and set again by the refresh methods; the tab
	 * listener rebuilds a tab only while its flag is false.
	 */
	boolean codeTabUpToDate;
	boolean pipelineTabUpToDate;

	/** Splits the stage area (top) from the results area (bottom). */
	SashForm splitter;
	/**
	 * The results area that holds the Results, Pipeline and Query Code tabs; because it is built
	 * before the stage list, it is the one that gets them.
	 */
	ResultsArea resultsPanel;
	/**
	 * Shows either the loading label (the first child of stackContainer) or indexPanel;
	 * loadIndexNames switches to the label and the index loader switches back.
	 */
	StackLayout stackLayout;
	Composite stackContainer;
	Composite indexPanel;

	private final String databaseName;
	private final String collectionName;
	/**
	 * Kept so that getConnection can fetch a fresh connection from the registry when the held one
	 * is null or closed.
	 */
	private UUID connectionId;

	/**
	 * Drives the "*" in the tab title, hasUnsavedChanges and the close question.
	 */
	private boolean dirty;
	private boolean allowDiskUse;
	/**
	 * Null when no collation is set; setCollation stores an empty document as null.
	 */
	private Document collation;
	/**
	 * A BsonString for an index name, a BsonDocument for a key pattern, or null; describeHint and
	 * getState cast on that assumption.
	 */
	private BsonValue indexHint;
	private boolean hintsEnabled = true;
	private boolean aiHelperVisible;

	/** The list of stages, left of the stage editor. */
	StageListPanel stageList;
	private CheckboxTableViewer stageViewer;
	/**
	 * True while selectStage runs, so the viewer's selection callback cannot re-enter it.
	 */
	private boolean selecting;
	/** Holds the editor of the open stage. */
	private Composite stageEditorHost;
	/** The editor of the open stage (operator, template and body), or null. */
	PipelinePreview stageEditor;
	private ExtendedTabFolder resultTabs;
	/** The tool bar with Run and the pipeline actions. */
	private ToolBar runBar;
	private CTabItem resultsTabItem;
	/** The whole pipeline's output, in the Results tab. */
	PipelineOutputView resultsView;
	/** Holds the input and output panel of each opened stage, one shown at a time. */
	private Composite stagePanelHost;
	private StackLayout stagePanelStack;
	/**
	 * Keyed by instance, so each stage keeps its own panel whatever its equals does, and two
	 * stages with the same content never share one.
	 */
	final Map<StageEntry, AggregationStagePanel> stagePanels = new java.util.IdentityHashMap<>();
	/** The view whose pipeline the editor edits, or null when it edits a collection's pipeline. */
	private String viewName;
	/** The AI helper beside the editor while it is shown. */
	private Composite aiHelperArea;
	private SashForm editorSash;
	private StyledText pipelineText;
	StyledText codeText;
	private ToolItem runItem;
	private ToolItem diskUseItem;
	/**
	 * The stage shown in stageEditor; openStage compares against it to skip reopening the same
	 * stage.
	 */
	private StageEntry editedStage;

	/** The stage tab opened last for this editor, or null. */
	AggregationPane stageTab;

	/**
	 * Opens a new editor for a collection.
	 */
	public AggregationController(Composite parent, Connection2 connection, String databaseName, String collectionName) {
		// The widgets are built before any stage is added, because addNewStage and selection go
		// through the stage viewer.
		super(parent, SWT.NONE);
		this.connectionContext = connection;
		this.connectionId = connection == null ? null : connection.getUuid();
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		build();
		// With nothing selected yet, this inserts stage number 1 and opens it.
		addNewStage(true);
		// Adding the first stage marked the editor dirty; a new editor starts clean.
		dirty = false;
		updateTitle();
		startTutorial();
	}

	/**
	 * Starts the aggregation tour the first time an editor opens (experiment group "A" never sees
	 * it): each step points at its part of the editor.
	 */
	private void startTutorial() {
		AppPreferences preferences = AppPreferences.getInstance();
		// Experiment group "A" never sees the tour, and neither does anyone whose counter is
		// already 1.
		if ("A".equals(preferences.getExperiment(PreferenceKey.FeatureTour))
				|| preferences.getCounters().getInt(TUTORIAL_COUNTER) == 1) {
			return;
		}
		// Counted before it shows, so a tour that fails or is closed is not shown again.
		preferences.getCounters().setInt(TUTORIAL_COUNTER, 1);
		AggregationTutorial.create(getShell());
		AggregationTutorial tour = AggregationTutorial.getInstance();
		// Steps 0 to 5 are registered with the control each one points at, null for the welcome
		// and finish steps, then the first step is shown.
		tour.registerAction(0, tour::showWelcome, null);
		tour.registerAction(1, () -> tour.showEditorHint(stageEditorHost), stageEditorHost);
		tour.registerAction(2, () -> tour.showDebugHint(stagePanelHost), stagePanelHost);
		tour.registerAction(3, () -> tour.showPipelineHint(resultTabs), resultTabs);
		tour.registerAction(4, () -> tour.showRunHint(runBar), runBar);
		tour.registerAction(5, tour::showFinished, null);
		tour.showWelcome();
	}

	/**
	 * Restores an editor from the saved session; arguments hold "parent" and optionally "connection".
	 */
	public AggregationController(ComponentState state, ArgumentMap arguments) {
		super((Composite) arguments.get("parent"), SWT.NONE);
		this.databaseName = (String) state.get("database");
		this.collectionName = (String) state.get("collection");
		this.viewName = (String) state.get("view");
		Object id = state.get("connectionId");
		// The id is saved as a string; UUID.fromString rebuilds it, and an absent id leaves it
		// null.
		this.connectionId = id == null ? null : UUID.fromString(id.toString());
		Object given = arguments.get("connection");
		// A connection passed in the arguments wins; otherwise the registry is asked by id, which
		// may give null, and getConnection asks again later.
		this.connectionContext = given instanceof Connection2 ? (Connection2) given
				: ConnectionRegistry.getInstance().getConnection(connectionId);
		// An absent or non-boolean value reads as false.
		this.allowDiskUse = Boolean.TRUE.equals(state.get("allowDiskUse"));
		Object savedCollation = state.get("collation");
		if (savedCollation instanceof Map) {
			// getState saves the collation as a plain map; it is wrapped back into a Document
			// here.
			this.collation = new Document(castMap(savedCollation));
		}
		Object hint = state.get("hint");
		if (hint instanceof String) {
			// getState writes a key pattern as JSON and an index name as is, so a leading "{"
			// tells them apart: "{ "a" : 1 }" becomes a BsonDocument and "a_1" a BsonString.
			this.indexHint = hint.toString().startsWith("{") ? BsonDocument.parse(hint.toString()) : new BsonString(hint.toString());
		}
		Object savedStages = state.get("stages");
		if (savedStages instanceof List) {
			for (Object o : (List<?>) savedStages) {
				if (o instanceof Map) {
					Map<String, Object> m = castMap(o);
					// Saved stages are numbered 1, 2, 3 in saved order; a stage is enabled unless
					// its "enabled" entry is exactly FALSE, so an absent entry means enabled, and
					// entries that are not maps are skipped.
					StageEntry stage = StageEntry.create(stages.size() + 1, (String) m.get("operator"), (String) m.get("specification"),
							false, !Boolean.FALSE.equals(m.get("enabled")), false, (String) m.get("stageName"));
					stages.add(stage);
				}
			}
		}
		// The stages are loaded before build, so the stage list is filled from them.
		build();
		if (state.get("resultsWeight") instanceof Number) {
			int weight = ((Number) state.get("resultsWeight")).intValue();
			// The two weights add up to 1000: a saved results weight of 300 gives 700 for the
			// stages and 300 for the results.
			splitter.setWeights(1000 - weight, weight);
		}
		if (stages.isEmpty()) {
			// An empty saved pipeline still gets one default stage.
			addNewStage(true);
		}
		else {
			refreshView();
			selectStage(0);
		}
		// Restoring is not an edit, so whatever the stage calls above marked is cleared.
		dirty = false;
		updateTitle();
	}

	/**
	 * Unchecked: the keys and values of the map are not checked here, only when they are read.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> castMap(Object o) {
		return (Map<String, Object>) o;
	}

	// ---------------------------------------------------------------- building

	private void build() {
		// One column: the tool bar row on top, then editorSash filling the rest.
		setLayout(new GridLayout(1, false));

		// WRAP: the items the tab's width cuts off (AI Helper at the opening size) go to its overflow menu
		ToolBar toolBar = t3.utils.widgets.ToolBarFactory.DEFAULT.createBar(this);
		runBar = toolBar;
		toolBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		runItem = toolItem(toolBar, "Run", "Run the whole pipeline", this::runPipeline);
		new ToolItem(toolBar, SWT.SEPARATOR);
		toolItem(toolBar, "Stage input", "Show the documents entering the selected stage", () -> showSelected(true));
		toolItem(toolBar, "Stage output", "Show the documents leaving the selected stage", () -> showSelected(false));
		new ToolItem(toolBar, SWT.SEPARATOR);
		// The check item mirrors allowDiskUse; setAllowDiskUse marks the editor dirty only when
		// the value changes.
		ToolItem diskUse = diskUseItem = new ToolItem(toolBar, SWT.CHECK);
		diskUse.setText("Allow disk use");
		diskUse.setSelection(allowDiskUse);
		diskUse.addListener(SWT.Selection, e -> setAllowDiskUse(diskUse.getSelection()));
		ToolItem options = new ToolItem(toolBar, SWT.PUSH);
		options.setText("Options...");
		options.setToolTipText("Set the collation and the index hint of the run");
		options.addSelectionListener(new OptionsDialogListener(this));
		new ToolItem(toolBar, SWT.SEPARATOR);
		toolItem(toolBar, "Pipeline as Text", "Show the pipeline as a shell query", this::showPipelineAsText);
		toolItem(toolBar, "Save as View...", "Save the pipeline as a view of the collection", this::saveAsView);
		ToolItem aiHelper = new ToolItem(toolBar, SWT.CHECK);
		aiHelper.setText("AI Helper");
		aiHelper.setToolTipText("Show or hide the AI helper beside the editor");
		aiHelper.addListener(SWT.Selection, e -> toggleAiHelper());

		// Left pane is the editor (splitter); the AI helper becomes the right pane while it is
		// shown.
		editorSash = new SashForm(this, SWT.HORIZONTAL);
		editorSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		splitter = new SashForm(editorSash, SWT.VERTICAL);
		splitter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		SashForm stageArea = new SashForm(splitter, SWT.HORIZONTAL);
		// The results go below the stages, beside the open stage's input and output (stacked below
		// the stage editor, neither they nor the results had room for a row); they are built first
		// so that the stage list, which asks for a results area of its own, gets the compact one.
		SashForm resultsRow = new SashForm(splitter, SWT.HORIZONTAL);
		resultsPanel = createResultsArea(resultsRow);
		stageList = new StageListPanel(stageArea, this);
		stageViewer = stageList.stageViewer;
		buildStageEditor(stageArea, resultsRow);
		stageArea.setWeights(35, 65);
		resultsRow.setWeights(55, 45);
		// The saved split is loaded for the results view, with 550/450 passed as the default.
		splitter.setWeights(SplitWeights.load(resultsView, new int[] {550, 450}));
		resultsPanel.addControlListener(new ResultsResizeListener(this));

		// Run last, once every tool item the stage list made exists.
		updateActions();
	}

	/**
	 * Makes a push item whose Selection event runs the action; the item is returned so the caller
	 * can keep it, as done for Run.
	 */
	private ToolItem toolItem(ToolBar toolBar, String text, String tip, Runnable action) {
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setText(text);
		item.setToolTipText(tip);
		item.addListener(SWT.Selection, e -> action.run());
		return item;
	}

	private void buildStageEditor(Composite parent, Composite resultsRow) {
		// Three columns: the stage editor spans all of them, and the index hint row goes beneath
		// it.
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayout(new GridLayout(3, false));
		stageEditorHost = new Composite(area, SWT.NONE);
		stageEditorHost.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		GridLayout hostLayout = new GridLayout();
		hostLayout.marginWidth = hostLayout.marginHeight = 0;
		stageEditorHost.setLayout(hostLayout);
		stageStackIndexArea(area);
		stagePanelHost = new Composite(resultsRow, SWT.NONE);
		// moveAbove makes the stage panel host the first child of resultsRow, so the sash shows it
		// left of the results, and the 55/45 weights set in build apply in that order.
		stagePanelHost.moveAbove(resultsPanel);
		stagePanelStack = new StackLayout();
		stagePanelHost.setLayout(stagePanelStack);
	}

	/**
	 * Builds the row that shows the index names used for the index hint, with a loading label while
	 * they are fetched.
	 */
	private void stageStackIndexArea(Composite parent) {
		// The loading label is added first on purpose: loadIndexNames finds it as child 0.
		stackContainer = new Composite(parent, SWT.NONE);
		stackContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		stackLayout = new StackLayout();
		stackContainer.setLayout(stackLayout);
		Label loading = new Label(stackContainer, SWT.NONE);
		loading.setText("Loading indexes...");
		indexPanel = new Composite(stackContainer, SWT.NONE);
		indexPanel.setLayout(new FillLayout());
		// setIndexHintValue rewrites this label as the first child of indexPanel, so it must stay
		// first.
		Label indexes = new Label(indexPanel, SWT.NONE);
		indexes.setText("Index hint: " + describeHint());
		stackLayout.topControl = indexPanel;
	}

	/**
	 * Builds the lower area: results of a run or of a stage preview, the pipeline as JSON and as a
	 * shell script.
	 */
	ResultsArea createResultsArea(Composite parent) {
		// Only the first call builds the tabs; any later call returns an area that points to them.
		ResultsArea area = new ResultsArea(parent);
		area.setLayout(new FillLayout());
		if (resultTabs != null) {
			// The editor has its results area already: this one only points to it.
			Label pointer = new Label(area, SWT.WRAP);
			pointer.setText("The results are shown below the stages.");
			return area;
		}
		resultTabs = new ExtendedTabFolder(area, false);
		resultTabs.setTabPosition(SWT.BOTTOM);
		resultsTabItem = new CTabItem(resultTabs, SWT.NONE);
		resultsTabItem.setText("Results");
		// The results view gets this editor's tab item, which it is handed at build time.
		resultsView = new PipelineOutputView(resultTabs, this, getTabItem());
		resultsTabItem.setControl(resultsView);
		pipelineTabItem = new CTabItem(resultTabs, SWT.NONE);
		pipelineTabItem.setText("Pipeline");
		pipelineText = readOnlyText(resultTabs);
		pipelineTabItem.setControl(pipelineText);
		codeTabItem = new CTabItem(resultTabs, SWT.NONE);
		codeTabItem.setText("Query Code");
		codeText = readOnlyText(resultTabs);
		codeTabItem.setControl(codeText);
		resultTabs.setSelection(resultsTabItem);
		// Stale tabs are rebuilt lazily, only when they are brought to the front; picking Results
		// moves keyboard traversal to it.
		resultTabs.addListener(SWT.Selection, e -> {
			if (e.item == codeTabItem && !codeTabUpToDate) {
				refreshCodeTab();
			}
			else if (e.item == pipelineTabItem && !pipelineTabUpToDate) {
				refreshPipelineTab();
			}
			else if (e.item == resultsTabItem) {
				selectedTab = TabLevel.RESULTS_TAB;
			}
		});
		return area;
	}

	private static StyledText readOnlyText(Composite parent) {
		// Read-only, scrollable both ways, in the system font; used for both the Pipeline and the
		// Query Code tabs.
		StyledText text = new StyledText(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		text.setFont(parent.getDisplay().getSystemFont());
		return text;
	}

	// ---------------------------------------------------------------- identity

	/** Returns this editor's composite. */
	public Composite getComposite() {
		return this;
	}

	public Connection2 getConnection() {
		// Only a null or disconnected connection is replaced; if the registry has nothing for the
		// id, the old one is kept and callers must still check isConnected.
		if (connectionContext == null || !connectionContext.isConnected()) {
			Connection2 reconnected = ConnectionRegistry.getInstance().getConnection(connectionId);
			if (reconnected != null) {
				connectionContext = reconnected;
			}
		}
		return connectionContext;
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

	/** Tells whether the server runs at least the given version. */
	public boolean hasFeature(ServerVersion version) {
		Connection2 c = getConnection();
		ServerVersion server = c == null ? null : c.getServerVersion();
		// False when there is no connection or its version is unknown, so features are off rather
		// than assumed.
		return server != null && server.isAtLeast(version);
	}

	// ---------------------------------------------------------------- stages

	/** Adds a new $match stage after the selected stage (or at the end) and opens it if asked. */
	public void addNewStage(boolean open) {
		// With stage 2 selected the new stage becomes number 3, right after it; with nothing
		// selected it goes after the last stage.
		StageEntry selected = getSelectedStage();
		insertStage(selected == null ? stages.size() + 1 : selected.stageNum + 1, open);
	}

	/** Same as {@link #addNewStage(boolean)} with the stage opened. */
	public void addStage() {
		addNewStage(true);
	}

	/** Same as {@link #addNewStage(boolean)}. */
	public void addStage(boolean open) {
		addNewStage(open);
	}

	/** Inserts a new $match stage so that it gets the given stage number. */
	public void insertStage(int stageNum, boolean open) {
		if (!canModifyStages()) {
			return;
		}
		// Clamps the position: stageNum 0 or less gives index 0, and with 3 stages a stageNum of
		// 10 gives index 3, so the new stage is number 4.
		int index = Math.max(0, Math.min(stages.size(), stageNum - 1));
		// The body is the first $match template for this collection.
		StageEntry stage = StageEntry.create(index + 1, StageOperator.MATCH.getOperatorName(),
				StageOperator.MATCH.getOperatorSpecificationTemplates(null, databaseName, collectionName).get(0).getValue(), true, true, false);
		stages.add(index, stage);
		// Renumbering shifts every later stage down by one.
		renumber();
		setDirty(true);
		refreshView();
		if (open) {
			selectStage(index);
		}
	}

	/** Adds a copy of the stage right after it. */
	public void duplicateStage(StageEntry selected) {
		// stageNum is one-based, so adding at index stageNum places the copy right after the
		// original: copying stage 2 inserts at index 2, and the copy becomes number 3.
		StageEntry copy = StageEntry.create(selected.stageNum + 1, selected.getOperator(), selected.getSpecification(),
				false, selected.isEnabled(), false, selected.getStageName());
		// The copy starts enabled or disabled like the original and keeps its name.
		stages.add(selected.stageNum, copy);
		renumber();
		setDirty(true);
		refreshView();
		selectStage(copy.getIndex());
	}

	/**
	 * Replaces the stages with those of an aggregation (a query copied from another tab), and
	 * takes its disk use and collation options; {@code stageName}, when given, names the first
	 * stage.
	 */
	public void loadQuery(String stageName, t3.utils.query.spec.AggregationSpec spec) {
		if (!canModifyStages() || spec == null) {
			return;
		}
		// The stage being edited is forgotten with the old stages, so openStage does not skip the
		// new first stage.
		stages.clear();
		editedStage = null;
		for (Document stage : spec.getPipeline()) {
			// Only the first key of each stage document is read, as the operator.
			Map.Entry<String, Object> entry = stage.entrySet().iterator().next();
			Object value = entry.getValue();
			// A value that is not a document, such as the 5 of a $limit, is wrapped as {"v": 5},
			// written as JSON, and the regex strips the wrapper, leaving "5".
			String body = value instanceof Document ? ((Document) value).toJson(JSON)
					: new Document("v", value).toJson(JSON).replaceFirst("(?s)^\\{\\s*\"v\"\\s*:\\s*(.*?)\\s*\\}$", "$1");
			stages.add(StageEntry.create(stages.size() + 1, entry.getKey(), body, false, true, false,
					stages.isEmpty() ? stageName : null));
		}
		com.mongodb.AggregationOptions options = spec.getAggregationOptions();
		if (options != null) {
			// Disk use is taken as given, null reading as false; the collation is replaced only
			// when the options carry one, and the index hint is kept.
			allowDiskUse = Boolean.TRUE.equals(options.getAllowDiskUse());
			diskUseItem.setSelection(allowDiskUse);
			if (options.getCollation() != null) {
				collation = Document.parse(options.getCollation().asDocument().toJson());
			}
		}
		if (stages.isEmpty()) {
			// An empty pipeline leaves one default stage, and insertStage marks the editor dirty
			// itself.
			insertStage(1, true);
			return;
		}
		setDirty(true);
		refreshView();
		selectStage(0);
	}

	public void removeStage(StageEntry stage) {
		// Does nothing for the last remaining stage, since canRemoveStages needs more than one.
		if (stage == null || !canRemoveStages() || !stages.remove(stage)) {
			return;
		}
		if (editedStage == stage) {
			editedStage = null;
		}
		// The stage's input and output panel is disposed with it, so the panel host does not keep
		// a panel for a stage that is gone.
		AggregationStagePanel panel = stagePanels.remove(stage);
		if (panel != null) {
			panel.dispose();
		}
		renumber();
		setDirty(true);
		refreshView();
		if (!stages.isEmpty()) {
			// The selection moves to what now sits at the removed stage's old index, or to the
			// last stage: removing index 3 of 4 selects index 2.
			selectStage(Math.min(stage.getIndex(), stages.size() - 1));
		}
		else {
			selectStage(-1);
		}
	}

	public void moveStageUp(StageEntry stage) {
		if (stage != null) {
			// Moving the first stage up gives -1, which moveStage ignores.
			moveStage(stage.getIndex(), stage.getIndex() - 1);
		}
	}

	public void moveStageDown(StageEntry stage) {
		if (stage != null) {
			moveStage(stage.getIndex(), stage.getIndex() + 1);
		}
	}

	/** Moves the stage at one index to another index. */
	public void moveStage(int from, int to) {
		// Out-of-range indexes and a move onto itself do nothing.
		if (!canModifyStages() || from < 0 || from >= stages.size() || to < 0 || to >= stages.size() || from == to) {
			return;
		}
		// Remove then add: [A, B, C] moved from 0 to 2 gives [B, C, A].
		StageEntry stage = stages.remove(from);
		stages.add(to, stage);
		renumber();
		setDirty(true);
		refreshView();
		selectStage(to);
	}

	private void renumber() {
		for (int i = 0; i < stages.size(); i++) {
			// Keeps the invariant that stageNum is the position plus one; the panels and the open
			// editor show numbers, so their labels are refreshed too.
			stages.get(i).stageNum = i + 1;
		}
		stagePanels.values().forEach(AggregationStagePanel::refreshLabels);
		if (stageEditor != null) {
			stageEditor.updateStageLabel();
		}
	}

	public void toggleStage(StageEntry stage) {
		if (stage != null) {
			setStageEnabled(stage, !stage.isEnabled());
		}
	}

	public void setStageEnabled(StageEntry stage, boolean enabled) {
		// An unchanged state does not mark the editor dirty.
		if (stage == null || stage.isEnabled() == enabled) {
			return;
		}
		stage.setEnabled(enabled);
		setDirty(true);
		refreshView();
	}

	public void setAllStagesEnabled(boolean enabled) {
		boolean changed = false;
		for (StageEntry stage : stages) {
			if (stage.isEnabled() != enabled) {
				stage.setEnabled(enabled);
				changed = true;
			}
		}
		if (changed) {
			setDirty(true);
			refreshView();
		}
	}

	/** Expands or collapses the stage with the given number in the stage list. */
	public void collapseStage(int stageNum, boolean collapsed) {
		// Out-of-range numbers are ignored, and collapsing does not mark the editor dirty.
		int index = StageEntry.toIndex(stageNum);
		if (index >= 0 && index < stages.size()) {
			stages.get(index).setExpanded(!collapsed);
			refreshView();
		}
	}

	/** Selects the stage at the index (-1 clears the selection) and opens it in the stage editor. */
	public void selectStage(int index) {
		if (selecting || stageViewer == null || stageViewer.getTable().isDisposed()) {
			return;
		}
		// Setting the selection makes the stage list call back here; the flag ends that loop.
		selecting = true;
		try {
			// An index out of range clears the selection and closes the stage editor.
			if (index < 0 || index >= stages.size()) {
				stageViewer.setSelection(StructuredSelection.EMPTY);
				openStage(null);
				return;
			}
			selectedTab = TabLevel.STAGES;
			// The selection is set only when it differs, and revealed so the stage scrolls into
			// view.
			if (stageViewer.getTable().getSelectionIndex() != index) {
				stageViewer.setSelection(new StructuredSelection(stages.get(index)), true);
			}
			openStage(stages.get(index));
		}
		finally {
			selecting = false;
		}
	}

	/** Scrolls the stage list to the stage. */
	public void revealStage(StageEntry stage) {
		if (stage != null && stageViewer != null) {
			stageViewer.reveal(stage);
		}
	}

	/** Shows the stage in the stage editor; the editor writes its edits into the stage as they are made. */
	public void openStage(StageEntry stage) {
		// Reopening the open stage keeps its editor; null to null is skipped too.
		if (stage == editedStage && (stage == null || stageEditor != null)) {
			return;
		}
		editedStage = stage;
		if (stageEditor != null) {
			// The old editor is disposed before the new one is made in the same host.
			stageEditor.dispose();
			stageEditor = null;
		}
		if (stage != null) {
			stageEditor = PipelinePreview.create(stageEditorHost, this, stage, true);
		}
		stageEditorHost.layout(true, true);
		showStagePanel(stage);
		updateActions();
	}

	/** Shows the input and output panel of the stage, made the first time the stage is opened. */
	private void showStagePanel(StageEntry stage) {
		if (stagePanelHost == null || stagePanelHost.isDisposed()) {
			return;
		}
		AggregationStagePanel panel = stage == null ? null : stagePanels.get(stage);
		// Panels are made lazily on first open and cached, so a stage's shown results survive
		// switching between stages.
		if (stage != null && panel == null) {
			panel = AggregationStagePanel.create(stagePanelHost, this, stage, getTabItem());
			stagePanels.put(stage, panel);
		}
		// A null panel leaves the host empty.
		stagePanelStack.topControl = panel;
		stagePanelHost.layout(true, true);
	}

	/** Returns the input and output panel of the stage, or null if the stage was not opened. */
	AggregationStagePanel getStagePanel(StageEntry stage) {
		return stagePanels.get(stage);
	}

	/** Returns the stage selected in the stage list, or null. */
	public StageEntry getSelectedStage() {
		if (stageViewer == null || stageViewer.getTable().isDisposed()) {
			return null;
		}
		return stageList.getSelectedStage();
	}

	/** Tells whether stages may be added, moved or toggled: not while a run is going on. */
	public boolean canModifyStages() {
		return !isDisposed();
	}

	/** Tells whether stages may be removed: at least one stage always stays. */
	public boolean canRemoveStages() {
		return canModifyStages() && stages.size() > 1;
	}

	/** Tells whether the selected stage can be enabled or disabled. */
	public boolean canToggle() {
		return canModifyStages() && getSelectedStage() != null;
	}

	/** Enables or disables the selected stage. */
	public void toggle() {
		toggleStage(getSelectedStage());
	}

	/** Updates the labels of the stage list after stage numbers changed. */
	public void updateStageLabels() {
		if (stageViewer != null && !stageViewer.getTable().isDisposed()) {
			stageViewer.refresh(true);
		}
	}

	// ---------------------------------------------------------------- pipeline

	/**
	 * Builds the pipeline from the enabled stages among the first {@code count} stages.
	 *
	 * @throws IllegalArgumentException if a stage body is not a valid document
	 */
	List<Document> buildPipeline(int count) {
		List<Document> pipeline = new ArrayList<>();
		// Counting is by position, so disabled stages count too: a count of 3 with stage 2
		// disabled builds stages 1 and 3.
		for (int i = 0; i < Math.min(count, stages.size()); i++) {
			StageEntry stage = stages.get(i);
			if (!stage.isEnabled()) {
				continue;
			}
			pipeline.add(parseStage(stage));
		}
		return pipeline;
	}

	/**
	 * Reads the stage as a pipeline stage document; an empty body reads as an empty document.
	 *
	 * @throws IllegalArgumentException if the stage body is not a valid value
	 */
	public static Document parseStage(StageEntry stage) {
		String body = stage.getSpecification().trim();
		Object value;
		try {
			// Wrapping the body as the value of "v" lets any JSON value parse, a document, number,
			// string or array; an empty body becomes {}.
			value = Document.parse("{\"v\": " + (body.isEmpty() ? "{}" : body) + "\n}").get("v");
		}
		catch (RuntimeException e) {
			// Parse errors come back with the stage named, such as "Stage 2 ($match) is not valid:
			// ...".
			throw new IllegalArgumentException("Stage " + stage.stageNum + " (" + stage.getOperator() + ") is not valid: "
					+ e.getMessage(), e);
		}
		return new Document(stage.getOperator(), value);
	}

	/** Runs the whole pipeline and shows its result. */
	public void runPipeline() {
		// The Results tab is brought to the front before the run, so its output is visible.
		if (resultTabs != null && !resultTabs.isDisposed()) {
			resultTabs.setSelection(resultsTabItem);
		}
		run(stages.size(), resultsView, ExecutionState.FullPipeline);
	}

	/** Same as {@link #runPipeline()}. */
	public void refreshResults() {
		runPipeline();
	}

	/** Shows the documents entering the stage at the index (the output of the stages before it). */
	public void showStageInput(int index) {
		runStage(index, ExecutionState.Input);
	}

	/** Shows the documents leaving the stage at the index. */
	public void showStageOutput(int index) {
		runStage(index, ExecutionState.Output);
	}

	/** Runs the stages before the stage (Input) or up to it (Output) into the stage's panel. */
	private void runStage(int index, ExecutionState side) {
		if (index < 0 || index >= stages.size()) {
			return;
		}
		StageEntry stage = stages.get(index);
		// Selecting the stage first keeps the stage editor and the panel on the same stage.
		if (stage != editedStage) {
			selectStage(index);
		}
		showStagePanel(stage);
		// For the stage at index 2, Input runs 2 stages (numbers 1 and 2) and Output runs 3.
		run(side == ExecutionState.Input ? index : index + 1, stagePanels.get(stage), side);
	}

	/** Same as {@link #showStageInput(int)}. */
	public void showInputToStage(int index) {
		showStageInput(index);
	}

	/** Same as {@link #showStageOutput(int)}. */
	public void showOutputFromStage(int index) {
		showStageOutput(index);
	}

	/** Shows the output of the stage at the index again, after its body changed. */
	public void refreshStage(int index, boolean force) {
		if (index < 0 || index >= stages.size()) {
			return;
		}
		if (force) {
			showStageOutput(index);
			return;
		}
		// The edited stage's sides that were run show the new result; the later stages' and the
		// pipeline's results are marked out of date. A stage half typed (not valid yet) is not run.
		boolean valid = true;
		try {
			// Built only to test whether the stages up to this one parse; the pipeline itself is
			// dropped.
			buildPipeline(index + 1);
		}
		catch (IllegalArgumentException e) {
			valid = false;
		}
		for (int i = index; i < stages.size(); i++) {
			AggregationStagePanel panel = stagePanels.get(stages.get(i));
			// Only stages that were opened have panels; the others have nothing to update.
			if (panel == null) {
				continue;
			}
			if (i == index && valid) {
				panel.requestRun(ExecutionState.Output);
			}
			else {
				panel.setBusy(ExecutionState.Input, false);
				panel.setBusy(ExecutionState.Output, false);
			}
		}
		if (resultsView != null && !resultsView.isDisposed()) {
			resultsView.setBusy(ExecutionState.FullPipeline, false);
		}
	}

	/** Same as {@link #refreshStage(int, boolean)}: called after a stage tab changed the stage. */
	public void updateStage(int index, boolean force) {
		refreshStage(index, force);
	}

	/** Same as {@link #setDirty(boolean)}. */
	public void setModified(boolean modified) {
		setDirty(modified);
	}

	/** Returns the stage tab opened last for this editor, or null. */
	public AggregationPane getStageTab() {
		return stageTab;
	}

	/** Runs the pipeline up to and including the stage and shows what leaves it. */
	public void runStageCommand(StageEntry stage) {
		if (stage != null) {
			showStageOutput(stage.getIndex());
		}
	}

	private void showSelected(boolean input) {
		StageEntry stage = getSelectedStage();
		if (stage == null) {
			return;
		}
		if (input) {
			showStageInput(stage.getIndex());
		}
		else {
			showStageOutput(stage.getIndex());
		}
	}

	/**
	 * Starts a run of the first {@code count} stages on a background thread into the target; only
	 * the latest run's result into each side is shown, and the target's Cancel drops the run.
	 * A closing $out or $merge stage writes only in the run of the whole pipeline, never in a stage preview.
	 */
	private void run(int count, QueryCallbacks target, ExecutionState side) {
		Connection2 connection = getConnection();
		// A closed or missing connection is reported and nothing runs.
		if (connection == null || !connection.isConnected()) {
			MessageBoxes.showError(getShell(), "Unable to run aggregate", "The connection of this editor is not open.");
			return;
		}
		List<Document> pipeline;
		try {
			pipeline = buildPipeline(count);
		}
		catch (IllegalArgumentException e) {
			MessageBoxes.showError(getShell(), "Invalid stage", e.getMessage());
			return;
		}
		boolean full = side == ExecutionState.FullPipeline;
		// Only the last stage of the built pipeline is checked, after disabled stages were left
		// out.
		if (!full && isOutputStage(pipeline)) {
			pipeline.remove(pipeline.size() - 1);
		}
		t3.utils.query.spec.AggregationSpec spec = t3.utils.query.spec.AggregationSpec.create(databaseName, collectionName);
		spec.getPipeline().addAll(pipeline);
		spec.setConnection(connection);
		spec.setOptions(buildOptions());
		// A new id for each run, even a rerun of the same side.
		int requestId = REQUEST_IDS.incrementAndGet();
		// Each target and side pair keeps its latest run: after run 7 into the results, run 8
		// replaces it there, so 7 turns FALSE and 8 is TRUE.
		Integer replaced = latestRuns.put(List.of(target, side), requestId);
		if (replaced != null) {
			// Changes only a run still TRUE, so a run already cancelled stays FALSE.
			pendingRequests.replace(replaced, Boolean.TRUE, Boolean.FALSE);
		}
		pendingRequests.put(requestId, Boolean.TRUE);
		if (side == ExecutionState.FullPipeline) {
			// Run is disabled during a full run, and cancelRun enables it again.
			setRunEnabled(false);
		}
		target.setBusy(side, true);
		// The target gets a cancel action bound to this run's id.
		target.startQueryThen(connection, side, () -> cancelRun(requestId, target, side));
		// The runner gets the start time and the display; the thread name carries the id.
		new NamedThread(new AggregationRunner(this, requestId, spec, Instant.now(), getDisplay(), target, null, side),
				"aggregation-run-" + requestId).start();
	}

	/** Drops a run: its result is not shown and the target shows its placeholder again. */
	void cancelRun(int requestId, QueryCallbacks target, ExecutionState side) {
		// The atomic TRUE-to-FALSE swap succeeds once, so a second cancel, or a cancel of a run
		// already replaced, does nothing.
		if (pendingRequests.replace(requestId, Boolean.TRUE, Boolean.FALSE)) {
			target.startQuery(getConnection(), side);
			if (side == ExecutionState.FullPipeline) {
				setRunEnabled(true);
			}
		}
	}

	/** The aggregation options of a run: disk use, collation and the documents read per batch. */
	private com.mongodb.AggregationOptions buildOptions() {
		// The batch size equals RESULT_LIMIT, so a batch of 50 documents covers what is shown; a
		// collation is added only when one is set.
		com.mongodb.AggregationOptions.Builder options = com.mongodb.AggregationOptions.builder()
				.allowDiskUse(allowDiskUse).batchSize(RESULT_LIMIT);
		Collation runCollation = toCollation(collation);
		if (runCollation != null) {
			options.collation(runCollation);
		}
		return options.build();
	}

	/** Returns the key pattern of the named index, or null if the collection has no such index. */
	private static Document indexKeyOf(MongoCollection<Document> col, String indexName) {
		// One listIndexes call per lookup; the first index whose name matches gives its key.
		for (Document index : col.listIndexes()) {
			if (indexName.equals(index.getString("name"))) {
				return (Document) index.get("key");
			}
		}
		return null;
	}

	private static boolean isOutputStage(List<Document> pipeline) {
		// An empty pipeline has no output stage.
		if (pipeline.isEmpty()) {
			return false;
		}
		Document last = pipeline.get(pipeline.size() - 1);
		return last.containsKey("$out") || last.containsKey("$merge");
	}

	/** Reloads the view; with {@code rerun}, the pipeline runs again. */
	public void reload(boolean rerun) {
		refreshView();
		if (rerun) {
			runPipeline();
		}
	}

	// ---------------------------------------------------------------- options

	public boolean isDiskUseAllowed() {
		return allowDiskUse;
	}

	public void setAllowDiskUse(boolean allowDiskUse) {
		// Only a real change marks the editor dirty and the tabs stale, since the script shows
		// allowDiskUse.
		if (this.allowDiskUse != allowDiskUse) {
			this.allowDiskUse = allowDiskUse;
			setDirty(true);
			markTabsStale();
		}
	}

	/** Returns the collation option as a document, or null when none is set. */
	public Document getCollation() {
		return collation;
	}

	public void setCollation(Document collation) {
		// An empty document counts as no collation; the editor is marked dirty even when the value
		// is unchanged.
		this.collation = collation == null || collation.isEmpty() ? null : collation;
		setDirty(true);
		markTabsStale();
	}

	/** Returns the index names of the collection for the hint option, or null when not loaded. */
	public List<String> getIndexHints() {
		return indexNames;
	}

	public BsonValue getIndexHintValue() {
		return indexHint;
	}

	/** Sets the index hint: an index name (string) or a key pattern (document); null clears it. */
	public void setIndexHintValue(BsonValue value) {
		this.indexHint = value;
		// The index row's label is kept in step with the hint.
		if (indexPanel != null && !indexPanel.isDisposed()) {
			((Label) indexPanel.getChildren()[0]).setText("Index hint: " + describeHint());
		}
		setDirty(true);
		markTabsStale();
	}

	/** Returns the index hint as a document: the key pattern, or {$hint: name} for a name. */
	public Document getIndexHintDocument() {
		// A key pattern {a: 1} comes back as {a: 1}, and the name "a_1" as {$hint: "a_1"}; no hint
		// gives null.
		if (indexHint instanceof BsonDocument) {
			return Document.parse(((BsonDocument) indexHint).toJson());
		}
		if (indexHint instanceof BsonString) {
			return new Document("$hint", ((BsonString) indexHint).getValue());
		}
		return null;
	}

	/** Sets the index hint from a key pattern document; null clears it. */
	public void setHintDocument(Document document) {
		// Converts the key pattern to a BSON document, so the hint is always stored in one of the
		// two forms describeHint expects.
		setIndexHintValue(document == null ? null : document.toBsonDocument());
	}

	private String describeHint() {
		if (indexHint == null) {
			return "none";
		}
		// The cast relies on the hint being a string or a document, which setIndexHintValue and
		// the restoring constructor keep.
		return indexHint instanceof BsonString ? ((BsonString) indexHint).getValue() : ((BsonDocument) indexHint).toJson();
	}

	/** Loads the collection's index names, showing a loading row meanwhile. */
	void loadIndexNames(Runnable onComplete) {
		Connection2 connection = getConnection();
		// Without a connection the loading row is never shown and onComplete never runs.
		if (connection == null) {
			return;
		}
		// Child 0 is the loading label made in stageStackIndexArea.
		stackLayout.topControl = stackContainer.getChildren()[0];
		stackContainer.layout(true);
		// A daemon timer, so it does not keep the program alive; each call starts its own timer
		// thread, and the task runs at once.
		new java.util.Timer("aggregation-index-load", true).schedule(
				new IndexLoadTaskRunner(connection, onComplete), 0);
	}

	/** Fetches index names off the UI thread and shows the index row again. */
	private final class IndexLoadTaskRunner extends java.util.TimerTask {
		private final Connection2 connection;
		private final Runnable onComplete;

		IndexLoadTaskRunner(Connection2 connection, Runnable onComplete) {
			this.connection = connection;
			this.onComplete = onComplete;
		}

		@Override
		public void run() {
			List<String> names = new ArrayList<>();
			try {
				// The wait on the load is at most 5 seconds.
				names.addAll(connection.loadIndexNames(databaseName, collectionName,
						Connection2.indexCacheKey(databaseName, collectionName)).get(5, java.util.concurrent.TimeUnit.SECONDS));
			}
			catch (Exception e) {
				Logger.warn(e, "Cannot load index names");
				// Any failure, a timeout included, falls back to the _id_ index that every
				// collection has.
				names = Collections.singletonList("_id_");
			}
			final List<String> loaded = names;
			// Skips posting work to an editor that is already gone.
			if (isDisposed()) {
				return;
			}
			getDisplay().asyncExec(() -> {
				// Checked again on the UI thread, since the editor can be disposed between the
				// post and the run.
				if (isDisposed()) {
					return;
				}
				// indexNames is written only on the UI thread; onComplete runs after it, on the
				// same thread.
				indexNames = loaded;
				stackLayout.topControl = indexPanel;
				stackContainer.layout(true);
				if (onComplete != null) {
					onComplete.run();
				}
			});
		}
	}

	/** Converts a collation document (the options of the collation option) into a driver collation. */
	public static Collation toCollation(Document document) {
		// Null or empty means no collation, so buildOptions leaves it out.
		if (document == null || document.isEmpty()) {
			return null;
		}
		Collation.Builder builder = Collation.builder();
		if (document.get("locale") != null) {
			// Every field is set only when present with a fitting type; string fields go through
			// toString, and enum fields through the driver's fromString and fromInt.
			builder.locale(document.get("locale").toString());
		}
		if (document.get("caseLevel") instanceof Boolean) {
			builder.caseLevel((Boolean) document.get("caseLevel"));
		}
		if (document.get("caseFirst") != null) {
			builder.collationCaseFirst(CollationCaseFirst.fromString(document.get("caseFirst").toString()));
		}
		if (document.get("strength") instanceof Number) {
			builder.collationStrength(CollationStrength.fromInt(((Number) document.get("strength")).intValue()));
		}
		if (document.get("numericOrdering") instanceof Boolean) {
			builder.numericOrdering((Boolean) document.get("numericOrdering"));
		}
		if (document.get("alternate") != null) {
			builder.collationAlternate(CollationAlternate.fromString(document.get("alternate").toString()));
		}
		if (document.get("maxVariable") != null) {
			builder.collationMaxVariable(CollationMaxVariable.fromString(document.get("maxVariable").toString()));
		}
		if (document.get("normalization") instanceof Boolean) {
			builder.normalization((Boolean) document.get("normalization"));
		}
		if (document.get("backwards") instanceof Boolean) {
			builder.backwards((Boolean) document.get("backwards"));
		}
		return builder.build();
	}

	// ---------------------------------------------------------------- view state

	/** Rebuilds the stage list and marks the pipeline and code tabs stale. */
	public void refreshView() {
		if (isDisposed() || stageViewer == null) {
			return;
		}
		// The viewer gets a fresh array of the stages, so it sees the list as it is now.
		stageViewer.setInput(stages.toArray());
		stageViewer.refresh(true);
		markTabsStale();
		updateActions();
	}

	/** Same as {@link #refreshView()}. */
	public void refreshPanels() {
		refreshView();
	}

	private void markTabsStale() {
		// Both tabs are marked stale; whichever of them is shown is rebuilt now, and the other
		// waits until it is selected.
		codeTabUpToDate = false;
		pipelineTabUpToDate = false;
		if (resultTabs != null && !resultTabs.isDisposed()) {
			if (resultTabs.getSelection() == codeTabItem) {
				refreshCodeTab();
			}
			else if (resultTabs.getSelection() == pipelineTabItem) {
				refreshPipelineTab();
			}
		}
	}

	/** Shows the enabled stages as a JSON array. */
	public void refreshPipelineTab() {
		try {
			// Two stages give "[\n{...},\n{...}\n]\n", each stage indented by the JSON settings.
			List<Document> pipeline = buildPipeline(stages.size());
			StringBuilder sb = new StringBuilder("[\n");
			for (int i = 0; i < pipeline.size(); i++) {
				sb.append(pipeline.get(i).toJson(JSON));
				sb.append(i < pipeline.size() - 1 ? ",\n" : "\n");
			}
			pipelineText.setText(sb.append("]\n").toString());
		}
		catch (IllegalArgumentException e) {
			// A stage that does not parse shows its error as a comment line; the tab still counts
			// as up to date until the next change.
			pipelineText.setText("// " + e.getMessage());
		}
		pipelineTabUpToDate = true;
	}

	/** Shows the pipeline as the shell script that runs it. */
	public void refreshCodeTab() {
		// Options are added only when set, in this order, so the script names only what the run
		// uses.
		Map<String, Object> extras = new LinkedHashMap<>();
		if (allowDiskUse) {
			extras.put("allowDiskUse", true);
		}
		if (collation != null) {
			extras.put("collation", collation);
		}
		if (indexHint != null) {
			extras.put("hint", indexHint);
		}
		// The draft gets a copy of the stage list; the stage entries themselves are shared.
		PipelineDraft draft = new PipelineDraft(collectionName, new ArrayList<>(stages), extras);
		codeText.setText(AggregationScriptBuilder.toScript(draft));
		codeTabUpToDate = true;
	}

	/** Enables the run control; it is disabled while a full run is going on. */
	public void setRunEnabled(boolean enabled) {
		if (runItem != null && !runItem.isDisposed()) {
			runItem.setEnabled(enabled);
		}
	}

	/** Updates the enabled state of the stage controls from the selection. */
	public void updateActions() {
		if (isDisposed() || stageList == null) {
			return;
		}
		StageEntry selected = getSelectedStage();
		// Move up needs index above 0 and move down below the last: with 3 stages and index 2
		// selected, only down is off.
		setEnabled(stageList.addItem, canModifyStages());
		setEnabled(stageList.duplicateItem, selected != null && canModifyStages());
		setEnabled(stageList.deleteItem, selected != null && canRemoveStages());
		setEnabled(stageList.moveUpItem, selected != null && selected.getIndex() > 0);
		setEnabled(stageList.moveDownItem, selected != null && selected.getIndex() < stages.size() - 1);
	}

	private static void setEnabled(ToolItem item, boolean enabled) {
		if (item != null && !item.isDisposed()) {
			item.setEnabled(enabled);
		}
	}

	/** Lays the editor out again after its size or content changed. */
	public void updateLayout() {
		if (!isDisposed()) {
			layout(true, true);
		}
	}

	/** Selects the inner result tab at the index (0 is the results). */
	public void setSelectedIndex(int index) {
		// Index 0 is Results, 1 Pipeline and 2 Query Code, by the order they were made in; other
		// indexes are ignored.
		if (resultTabs != null && index >= 0 && index < resultTabs.getItemCount()) {
			resultTabs.setSelection(index);
		}
	}

	/** Clears the stage selection, e.g. when the focus moved to the results. */
	public void resetSelection() {
		if (stageViewer != null && !stageViewer.getTable().isDisposed()) {
			stageViewer.setSelection(StructuredSelection.EMPTY);
		}
		updateActions();
	}

	/** Brings this editor's tab to the front and focuses the stage list. */
	public void selectHost() {
		DocWriter item = getTabItem();
		if (item != null && !item.isDisposed()) {
			item.bringToFront();
		}
		if (stageViewer != null && !stageViewer.getTable().isDisposed()) {
			stageViewer.getTable().setFocus();
		}
	}

	public boolean isHintsEnabled() {
		return hintsEnabled;
	}

	/** Turns the editing hints of the stage editors on or off. */
	public void toggleHints(boolean enabled) {
		// Only the open stage editor is told; editors opened later are not covered by this call.
		this.hintsEnabled = enabled;
		if (stageEditor != null && !stageEditor.isDisposed()) {
			stageEditor.setHintsEnabled(enabled);
		}
		notifyChanged();
	}

	/** Called as a stage context menu is filled: brings the stage actions up to date with it. */
	public void attachContextMenu(Menu menu) {
		updateActions();
	}

	/**
	 * Shows or hides the AI helper beside the editor; what it generates is loaded as the
	 * pipeline.
	 */
	public void toggleAiHelper() {
		// The flag flips first, and the helper's close action toggles only while the flag is set,
		// so closing it from inside never turns it back on.
		aiHelperVisible = !aiHelperVisible;
		if (aiHelperVisible) {
			aiHelperArea = new Composite(editorSash, SWT.NONE);
			aiHelperArea.setLayout(new FillLayout());
			t3.eldanex.gui.chatGPT.aihelper.AiHelpComposite.getInstance(aiHelperArea, (java.util.function.Consumer<String>) this::loadPipelineText,
					() -> {
						if (aiHelperVisible) {
							toggleAiHelper();
						}
					}, this);
			// The helper is added to editorSash as its right pane, with 65/35 weights.
			editorSash.setWeights(65, 35);
		}
		else if (aiHelperArea != null && !aiHelperArea.isDisposed()) {
			// Hiding disposes the helper; showing it again builds a new one.
			aiHelperArea.dispose();
			aiHelperArea = null;
		}
		editorSash.layout(true, true);
		notifyChanged();
	}

	/**
	 * Loads a pipeline given as text (a JSON array of stages, or a shell aggregate call holding
	 * one, such as Copy Aggregate Query writes: its comment lines are left out, and the stages of the
	 * array of disabled stages before the call come back disabled at their numbers) as the stages of
	 * the editor; text without a pipeline is reported.
	 */
	public void loadPipelineText(String text) {
		// Whole-line // comments are dropped first, so a comment holding brackets cannot shift the
		// search.
		String body = text == null ? "" : text.replaceAll("(?m)^\\s*//.*$", "").trim();
		// Searches for '[' from the aggregate call when there is one, else from the start (indexOf
		// gives -1, clamped to 0); the pipeline ends at the last ']' of the text.
		int open = body.indexOf('[', Math.max(0, body.indexOf(".aggregate(")));
		int close = body.lastIndexOf(']');
		try {
			if (open < 0 || close < open) {
				throw new IllegalArgumentException("The text holds no pipeline (an array of stages).");
			}
			// Wrapped as {"p": [...]} so the array parses into a list of documents.
			List<Document> pipeline = Document.parse("{\"p\": " + body.substring(open, close + 1) + "}").getList("p", Document.class);
			int call = body.indexOf(".aggregate(");
			// When a ']' comes before the call, the text from the first '[' to that ']' is the
			// array of disabled stages, each {stage: n, source: {...}}.
			List<Document> disabled = call < 0 || body.lastIndexOf(']', call) < 0 ? List.of()
					: Document.parse("{\"d\": " + body.substring(body.indexOf('['), body.lastIndexOf(']', call) + 1) + "}").getList("d", Document.class);
			for (Document stage : disabled) {
				// Each is inserted at its number minus one, so in rising order they land back at
				// their numbers: enabled [A, C] with {stage: 2, source: B} gives [A, B, C].
				pipeline.add(stage.getInteger("stage") - 1, stage.get("source", Document.class));
			}
			t3.utils.query.spec.AggregationSpec spec = t3.utils.query.spec.AggregationSpec.create(databaseName, collectionName);
			spec.getPipeline().addAll(pipeline);
			loadQuery(null, spec);
			// loadQuery loads every stage enabled, so those from the disabled array are turned off
			// again at the same numbers.
			disabled.forEach(stage -> setStageEnabled(stages.get(stage.getInteger("stage") - 1), false));
		}
		catch (RuntimeException e) {
			// A parse error here comes before loadQuery, so the stages stay as they were.
			MessageBoxes.showError(getShell(), "Load Pipeline", "The pipeline could not be read: " + e.getMessage());
		}
	}

	/** Makes the editor edit the view's pipeline: saving writes the view's definition again. */
	public void editView(String view, List<Document> pipeline) {
		viewName = view;
		t3.utils.query.spec.AggregationSpec spec = t3.utils.query.spec.AggregationSpec.create(databaseName, collectionName);
		spec.getPipeline().addAll(pipeline);
		loadQuery(null, spec);
		// loadQuery marked the editor dirty, but a view just loaded has nothing unsaved.
		dirty = false;
		updateTitle();
	}

	/** Returns the view the editor edits, or null. */
	public String getViewName() {
		return viewName;
	}

	/** Asks for the view's name and saves the pipeline as that view. */
	public void saveAsView() {
		org.eclipse.jface.dialogs.InputDialog dialog = new org.eclipse.jface.dialogs.InputDialog(getShell(), "Save as View",
				"Name of the view of " + databaseName + "." + collectionName + ":", viewName == null ? "" : viewName,
				t -> t == null || t.trim().isEmpty() ? "Type the name of the view." : null);
		if (dialog.open() == org.eclipse.jface.window.Window.OK) {
			saveAsView(dialog.getValue().trim());
		}
	}

	/**
	 * Saves the enabled stages as a view on the collection: the view being edited is changed with
	 * collMod, any other name makes a new view (create). Errors are reported.
	 */
	boolean saveAsView(String name) {
		Connection2 connection = getConnection();
		try {
			if (connection == null || !connection.isConnected()) {
				throw new IllegalStateException("The connection of this editor is not open.");
			}
			// A stage that does not parse throws an IllegalArgumentException, which is reported
			// below like a server error.
			List<Document> pipeline = buildPipeline(stages.size());
			com.mongodb.client.MongoDatabase database = connection.getClient().getDatabase(databaseName);
			// The name of the view being edited changes that view in place through collMod; any
			// other name makes a new view.
			if (name.equals(viewName)) {
				database.runCommand(new Document("collMod", name).append("viewOn", collectionName).append("pipeline", pipeline));
			}
			else {
				database.createView(name, collectionName, pipeline);
			}
		}
		catch (RuntimeException e) {
			MessageBoxes.showErrorWithCause(getShell(), "Save as View", "The view " + name + " could not be saved.", e);
			return false;
		}
		// From now on the editor edits this view, so saving again under the same name uses
		// collMod.
		viewName = name;
		setDirty(false);
		return true;
	}

	/** Shows the pipeline as the shell query that runs it, in a dialog the text can be copied from. */
	public void showPipelineAsText() {
		// The script is rebuilt first, so the dialog shows the current stages and options.
		refreshCodeTab();
		new TextPreviewDialog(getShell(), "Aggregate Query", "The pipeline as a shell query:", codeText.getText()).open();
	}

	/** Tells whether the AI helper is shown. */
	public boolean isAiHelperVisible() {
		return aiHelperVisible;
	}

	public void setDirty(boolean dirty) {
		// The title changes only with the state, but the tabs are marked stale on every call.
		if (this.dirty != dirty) {
			this.dirty = dirty;
			updateTitle();
		}
		notifyChanged();
	}

	@Override
	public boolean hasUnsavedChanges() {
		return dirty;
	}

	private void updateTitle() {
		DocWriter item = getTabItem();
		if (item != null && !item.isDisposed()) {
			// A dirty editor on "orders" shows "*orders - Aggregation".
			item.setText((dirty ? "*" : "") + collectionName + " - Aggregation");
		}
	}

	@Override
	public void confirmClose(PromptResult result) {
		// A clean editor, or a close that discards everything, asks nothing.
		if (!dirty || result.discardAll) {
			return;
		}
		boolean close = org.eclipse.jface.dialogs.MessageDialog.openQuestion(getShell(), "Close Aggregation Editor",
				"The pipeline has unsaved changes. Close the editor anyway?");
		if (!close) {
			// Answering no cancels the close through the shared result.
			result.cancelled = true;
		}
	}

	@Override
	public void notifyChanged() {
		markTabsStale();
	}

	// ---------------------------------------------------------------- saved state

	@Override
	public ComponentState getComponentState() {
		return getState();
	}

	@Override
	public ComponentState getState() {
		// Writes the same keys the restoring constructor reads.
		AggregationCompositeStage state = new AggregationCompositeStage();
		state.put("database", databaseName);
		state.put("collection", collectionName);
		state.put("view", viewName);
		state.put("connectionId", connectionId == null ? null : connectionId.toString());
		state.put("allowDiskUse", allowDiskUse);
		if (collation != null) {
			// The collation is saved as a plain map copy.
			state.put("collation", new LinkedHashMap<>(collation));
		}
		if (indexHint != null) {
			// A name is saved as is and a key pattern as JSON, which the constructor tells apart
			// by a leading "{".
			state.put("hint", indexHint instanceof BsonString ? ((BsonString) indexHint).getValue() : ((BsonDocument) indexHint).toJson());
		}
		List<Map<String, Object>> saved = new ArrayList<>();
		for (StageEntry stage : stages) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("operator", stage.getOperator());
			m.put("specification", stage.getSpecification());
			m.put("enabled", stage.isEnabled());
			if (stage.getStageName() != null) {
				// stageName is written only when set, and the constructor reads a missing one as
				// null.
				m.put("stageName", stage.getStageName());
			}
			saved.add(m);
		}
		state.put("stages", saved);
		// The results share of the vertical split, which the constructor sets back against a total
		// of 1000.
		state.put("resultsWeight", resultsPanel.getSecondWeight());
		return state;
	}
}
