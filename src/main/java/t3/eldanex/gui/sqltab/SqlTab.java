package t3.eldanex.gui.sqltab;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.mongodb.client.MongoCursor;

import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.DatabaseInfoBar;
import app.eldanex.gui.InfoBarBase;
import app.eldanex.gui.LoadQueryToolItem;
import app.eldanex.gui.StyledLabels;
import app.eldanex.gui.TabKind;
import app.eldanex.gui.TitleLabels;
import t3.eldanex.gui.bookmarks.BookmarkSaveDialog;
import app.eldanex.gui.bookmarks.ModelOwner;
import app.eldanex.gui.bookmarks.ViewerFactory;
import app.eldanex.gui.codegen.CodeViewContext;
import app.eldanex.gui.codegen.QueryCodeView;
import app.eldanex.gui.handlers.EditorToolbar;
import app.eldanex.gui.hints.binding.ToggleBinder;
import t3.eldanex.gui.scope.QueryScope;
import t3.eldanex.gui.bookmarks.BookmarkItem;
import t3.eldanex.gui.bookmarks.BookmarkSettings;
import app.eldanex.gui.store.NamespaceKey;
import app.eldanex.gui.store.StoreItem;
import app.eldanex.gui.tabs.TabHandler;
import app.eldanex.gui.tour.FeatureTour;
import app.eldanex.mongodb.sql.assist.SqlCompletionSource;
import app.eldanex.mongodb.sql.assist.SqlProposalProvider;
import app.utils.ActivityLog;
import app.utils.Feature;
import app.utils.EmptyResult;
import app.utils.ExternalLinks;
import app.utils.FeatureFlags2;
import app.utils.FileBackedDocument;
import app.utils.FileKind;
import app.utils.GlobalOperation;
import app.utils.MenuContributor;
import app.utils.NamedThread;
import app.utils.Refreshable;
import app.utils.TabTitles;
import t3.utils.explain.ui.TabType;
import app.utils.ViewHost;
import app.utils.bookmarks.dialogs.BookmarkUpdateDialog;
import t3.utils.saved.ui.dialog.ShareMode;
import t3.utils.saved.ui.dialog.SavedQueriesDialog;
import t3.utils.saved.ui.dialog.ResourceLocation;
import t3.utils.saved.ui.dialog.ShareOperation;
import t3.utils.saved.ui.dialog.ShareResult;
import app.utils.connman.Connection2;
import app.utils.docsview.AbstractDocumentsView;
import app.utils.docsview.DocumentsViewType;
import app.utils.docsview.ExportableView;
import app.utils.editor.EditorLanguage;
import app.utils.editor.widgets.CodeEditor;
import com.mongodb.ExplainVerbosity;
import t3.utils.export.ui.wizard.options.ExportOptions;
import t3.utils.navigation.NavigationHelper;
import t3.utils.gui.ActionMenuItem;
import app.utils.gui.PopupHolder;
import t3.utils.gui.TabLevel;
import t3.utils.gui.ToolbarItem;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.dialogs.notifications.NotificationManager;
import t3.utils.gui.dialogs.notifications.NotificationStyle;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.icons.IconFactory;
import app.utils.parsing.PositionedParseException;
import app.utils.query.model.AggregateQuery;
import app.utils.query.model.FindQuery;
import app.utils.query.model.RunnableQuery;
import t3.utils.keys.ActionId;
import app.utils.shortcuts.ShortcutHandlers;
import app.utils.shortcuts.ShortcutInstaller;
import t3.utils.keys.ShortcutUtils;
import app.utils.sql.parser.SqlIdentifiers;
import app.utils.sql.parser.SqlStatement;
import app.utils.sql.parser.SqlScript;
import app.utils.sql.parser.context.SqlContext;
import app.utils.sql.parser.context.SqlContextHolder;
import app.utils.sql.parser.errors.InvalidSelectionException;
import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.store.AppPreferences;
import t3.utils.store.ChangeHandler;
import t3.utils.store.keys.PreferenceKey;
import t3.utils.telemetry.AiHelperTelemetry;
import t3.utils.tree.DatabaseRef;
import t3.utils.tree.NamedEntity;
import t3.utils.widgets.ExtendedTabFolder;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import app.utils.widgets.RunningQueryPanel;
import app.utils.widgets.SplitPane;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;
import app.utils.widgets.tabs.AbstractConnectionTab;
import app.utils.widgets.tabs.ConnectionTabItem;

/**
 * Tab with an SQL editor and the results of the SQL statements it runs.
 *
 * <p>
 * The results area shows
 *
 * <p>
 * <ul>
 *     <li><code>Result</code> - results of the query execution
 *     <li><code>SQL Query</code> - the SQL query that was run
 *     <li><code>Query Code</code> - the equivalent query code in the selected language
 *     <li><code>Explain</code> - explain results of the query
 * </ul>
 *
 */
@SuppressWarnings("WeakerAccess")
public final class SqlTab extends AbstractConnectionTab
        implements ModelOwner,
        TabHandler,
        ViewHost,
        MenuContributor,
        Refreshable,
        FileBackedDocument,
        ExportableView,
        PopupHolder,
        ToolbarItem {

    private final String titlePrefix = "SQL: ";
    protected ExtendedTabFolder resultsTabFolder;
    private DatabaseInfoBar queryNavigator;
    private static SqlQueryHistory queryStore = SqlQueryHistory.getInstance();
    private static final BookmarkSettings storeKind = BookmarkSettings.SQL;
    private ToolItem newButton;
    ToolItem saveButton;
    private ToolItem historyButton;
    final AppWindow appWindow;
    QueryCodeView queryCodeView;
    private CodeEditor sqlEditor;
    private final ExtendedTabFolder resultsFolder;
    CTabItem resultTab;
    private Composite resultsHost;
    private StackLayout resultsStack;
    private SqlLiveCursorView aggregateResults;
    private SqlDocumentsView queryResults;
    private Composite aggregateHolder;
    private CodeEditor queryTextView;
    private CTabItem explainTab;
    SqlExplainPanel explainView;
    private RunnableQuery currentQuery = null;
    private boolean resultsShown; // true once the results of the current query have been shown
    private LocalDateTime lastRunTime;

    /* File Items */
    private String scriptPath = null;       // represents the SQL script file
    private boolean fileBacked = false;     // only true if this tab corresponds to a file on the disk
    private boolean dirty = false;          // true if editor holds content that has not been saved

    boolean explainMode = false;
    TabLevel activeTab = TabLevel.TOP_LEVEL_TAB;
    private StyledText editorText;
    private ToolItem runButton;
    private ToolItem explainButton;

    /* Automatic Proposal Provider */
    private Runnable hintsRefresher;
    private SqlProposalProvider proposalProvider;
    private boolean showProposals;

    /* SQL context used for the proposals */
    private SqlContextHolder sqlContext;

    /* Hints toolbar of the editor */
    private EditorToolbar proposalBar;

    private final ViewerFactory queryHolder;

    /** Main toolbar of the tab */
    ToolBar toolBar;
    private Composite editorPanel;
    private Composite rightPanel;

    private static final String TAB_ID = "SqlTab";

    /**
     * Creates a new SQL tab
     *
     * @param parent     parent container
     * @param style      SWT style
     * @param connection connection used by the tab
     * @param initialDb  initial db to use in the connection
     * @param collection initial collection
     * @param appWindow  App window where this tab exists
     * @param tabItem    tab item that holds this tab
     */
    public static SqlTab create(
            final Composite parent,
            final int style,
            final Connection2 connection,
            final String initialDb,
            final String collection,
            final AppWindow appWindow,
            final ConnectionTabItem tabItem) {
        final SqlTab instance = new SqlTab(parent, style, connection, initialDb, collection,
                appWindow, tabItem, false);
        instance.postCreate();
        return instance;
    }

    private SqlTab(
            final Composite parent,
            final int style,
            final Connection2 connection,
            final String initialDb,
            final String collection,
            final AppWindow appWindow,
            final ConnectionTabItem tabItem,
            final boolean isRestoring) {
        super(parent, style, connection);

        // The database must be non-null, but the connection may be null; the restore path passes
        // null and restores the connection later.
        Preconditions.checkNotNull(initialDb, "database");
        Preconditions.checkNotNull(appWindow, "app window");
        tabItem.setControl(this);

        this.queryHolder = new ViewerFactory(this, tabItem);
        this.setTitlePrefix(titlePrefix);

        this.appWindow = appWindow;
        this.showProposals = AppPreferences.getInstance().isSqlAutoProposals();

        setLayout(GridLayoutBuilder.fillDefaults().create());

        // The tab registers in the shared registry and is removed on dispose, so the registry
        // never keeps a disposed tab.
        AppWindow.getInstance().getTabRegistry().register(this);
        this.addDisposeListener(
                disposeEvent -> AppWindow.getInstance().getTabRegistry().unregister(SqlTab.this));

        // load/restore UI
        createNavigator(this, initialDb, collection);
        SwtUtils.addDivider(this);
        createToolbar(this);
        final SplitPane mainSplitter = new SplitPane(this, SWT.VERTICAL);
        mainSplitter.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

        // proposal provider used by the editor
        this.proposalProvider = new SqlProposalProvider(
                this.createDataSource(),
                this.showProposals);
        createEditor(mainSplitter, collection);

        rightPanel = new Composite(mainSplitter, SWT.NONE);
        rightPanel.setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(8, 8, 0, 8).create());
        this.resultsFolder = createResultsTabs(rightPanel);
        this.resultsFolder.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        this.resultsFolder.addSelectionListener(new ResultsTabListener(this));

        mainSplitter.setWeights(new int[]{2, 3});
        mainSplitter.setSashWidth(SwtUtils.scale(8));

        SwtUtils.asyncExec(sqlEditor, (Runnable) sqlEditor::setFocus);
        setDirty(false);
        refreshToolbarIcons();

        // Only shortcut changes refresh the tool tips, because the shortcut text appears in the
        // run and explain tool tips.
        final ChangeHandler listener = changedKeys -> SwtUtils.runOnUiThread(this, (Runnable) () -> {
            if (changedKeys.contains("shortcutManager")) {
                refreshToolbarIcons();
            }
        });
        AppPreferences.getInstance().addListener(listener);
        // remove the listener when the tab is disposed
        this.addDisposeListener(disposeEvent ->
                AppPreferences.getInstance().removeListener(listener));

        tabItem.setShowClose(true);

        tabItem.setControl(this);
        initTab();
        setupHelp();
        // A restored tab never starts the feature tour.
        if (!isRestoring)
            showFeatureTour();
    }

    /**
     * Shows feature tour for the SQL tab only the first time
     */
    private void showFeatureTour() {
        final String experiment = AppPreferences.getInstance().getExperiment(PreferenceKey.FeatureTour);
        // Experiment group "A" never sees the tour.
        if (experiment.equals("A"))
            return;

        // A counter of 1 means the tour was already shown; it is set before showing so the tour
        // runs only once.
        if (AppPreferences.getInstance().getCounters().getInt("feature_tour_sql_tab") == 1)
            return;
        AppPreferences.getInstance().getCounters().setInt("feature_tour_sql_tab", 1);

        FeatureTour.attach(getShell());
        FeatureTour.get().showIntro();

        getShell().addControlListener(new FeatureTourRefreshListener(this));

        // bind feature tour for the query tab
        FeatureTour.get().addStep(0, () -> FeatureTour.get().showIntro(), null);
        FeatureTour.get().addStep(1, () -> FeatureTour.get().highlightEditor(editorPanel), editorPanel);
        FeatureTour.get().addStep(2, () -> FeatureTour.get().highlightToolbar(toolBar), toolBar);
        FeatureTour.get().addStep(3, () -> FeatureTour.get().highlightResults(rightPanel), rightPanel);
        FeatureTour.get().addStep(4, () -> FeatureTour.get().showOutro(), null);
    }

    /**
     * Creates {@link CodeEditor editor} widget that
     * shows SQL query source code. Also, adds helper
     * widgets to control automatic suggestions for the editor.
     *
     * @implSpec this method expects that {@link SqlProposalProvider} proposal provider was
     *                created and stored in {@link #proposalProvider} member
     *
     * @param parent     parent component to attach widget to
     * @param collection collection for the initial query of the editor
     */
    private void createEditor(
            final Composite parent,
            final String collection) {
        // outer wrapper for the components
        final Composite editorContainer = new Composite(parent, SWT.NONE);
        editorContainer.setLayout(GridLayoutBuilder.fillDefaults().margins(8, 0).create());
        editorPanel    = new Composite(editorContainer, SWT.NONE);

        editorPanel.setLayout(GridLayoutBuilder.fillDefaults().margins(1, 1).create());
        editorPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        editorPanel.addPaintListener(paintEvent -> SwtUtils.drawBorder(paintEvent.gc, editorPanel));

        sqlEditor = new CodeEditor(
                editorPanel, SWT.NONE, EditorLanguage.SQL,
                6,
                this.proposalProvider);
        sqlEditor.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        sqlEditor.addEditorListener(new SqlEditorListener(this));
        setWidgetId(sqlEditor, "sqlEditor");

        /* Proposal List Toolbar */
        proposalBar = new EditorToolbar(editorPanel, sqlEditor, 10);

        editorText = sqlEditor.getSourceViewer().getTextWidget();
        editorText.addModifyListener(modifyEvent -> {
            setDirty(true);
            refreshToolbarIcons();
        });

        final ShortcutHandlers shortcuts = createShortcuts();
        ShortcutInstaller.install(editorText, shortcuts);

        this.editorText.addSelectionListener(new EditorSelectionListener(this));

        // init value for query
        if (!StringUtils.isBlank(collection)) {
            // Collection names that are not plain identifiers are put in brackets so the initial
            // query still parses.
            final String newQuery = SqlIdentifiers.isPlainIdentifier(collection) ?
                    collection :
                    "[" + collection + "]";
            this.editorText.setText(
                    "select *\nfrom " + newQuery + ";\n");
            // The caret goes after 'select *' so the user can add column names right away.
            this.editorText.setCaretOffset("select *".length());
        }

        /* Context Menu */
        final Menu menu = sqlEditor.getContextMenu();
        menu.addMenuListener(new EditorMenuListener(this, menu));
    }

    private SqlCompletionSource createDataSource() {
        // The holder is shared with the completion source, so later setContext calls change
        // proposals without building a new provider.
        this.sqlContext = new SqlContextHolder(null);
        this.sqlContext.setContext(new SqlContext(
                this.getConnection(),
                this.getDatabase(),
                queryNavigator.getCollection()));

        return new SqlCompletionSource(this.sqlContext);
    }

    /**
     * @return
     *  the current database info bar
     */
    public DatabaseInfoBar getNavigator() { return this.queryNavigator; }

    public void refreshData() {
        // Once a context holder exists only its context is replaced; otherwise a new provider is
        // built and attached to the editor.
        if (this.sqlContext != null) {
            this.sqlContext.setContext(new SqlContext(
                    this.getConnection(),
                    this.getDatabase(),
                    queryNavigator.getCollection()));
        } else {
            this.proposalProvider = new SqlProposalProvider(
                    this.createDataSource(),
                    this.showProposals);
            this.sqlEditor.setProposalProvider(this.proposalProvider);
        }
    }

    /** Used for restoring a tab from a saved state */
    SqlTab(final SqlTabState state,
           final ArgumentMap context) {
        this((Composite) context.get("parent"),
                (Integer) state.get("style"),
                null,
                (String) state.get("connectionInfo.database"),
                (String) state.get("connectionInfo.collection"),
                (AppWindow) context.get("appWindow"),
                (ConnectionTabItem) context.get("tabItem"),
                true);

        // Restoring follows full construction; the constructor runs with isRestoring set to true,
        // so the tour is skipped.
        this.beginRestore();
        this.restoreResultsTabIndex(state);
        this.restoreFileInfo(state);
        this.restoreHolderState(state);

        // An older saved state may lack this key; then the preference value from the constructor
        // stays in effect.
        if (state.get("showAutomaticProposals") != null) {
            this.showProposals =
                    (Boolean) state.get("showAutomaticProposals");
            this.proposalProvider.setEnabled(this.showProposals);
        }

        // Refreshes the hint toggle to the restored value; assumes the proposal bar existed so
        // setupHints set hintsRefresher.
        this.hintsRefresher.run();

        // The connection arrives through a callback; then the navigator, parent and completion
        // context are updated.
        this.restoreConnection(state, (Consumer<Connection2>) connection1 -> {
            queryNavigator.setConnection(connection1);
            this.getParent().redraw();
            this.refreshData();
        });
    }

    @Override
    public void updateTitle(final String collection) {
        final ConnectionTabItem item = getTabItem();
        if (SwtUtils.isNullOrDisposed(item)) return;

        final StyledString title = new StyledString();
        title.append(getStyledPrefix());
        title.append(TitleLabels.databaseLabel(getConnection(), getDatabase()));
        if (AppPreferences.getInstance().isShowCollectionInTitle() && !Strings.isNullOrEmpty(collection)) {
            title.append(".");
            title.append(TitleLabels.collectionLabel(getConnection(), getDatabase(), collection));
        }

        item.setStyledText(title);
        item.setStyledToolTip(title);
        refreshTitle();
    }

    private void createNavigator(
            final Composite parent,
            final String database,
            final String collection) {
        final Composite navContainer = new Composite(parent, SWT.NONE);
        navContainer.setLayout(
                GridLayoutBuilder.fillDefaults().extendedMargins(8, 8, 5, 5).create());
        navContainer.setLayoutData(
                GridDataBuilder.fillDefaults().grab(true, false).create());

        queryNavigator = DatabaseInfoBar.create(
                navContainer,
                getConnection(),
                database,
                collection,
                TabKind.COLLECTION,
                Optional.empty());
        queryNavigator.setLayoutData(
                GridDataBuilder.fillDefaults().grab(true, false).create());
    }

    /**
     * Creates the toolbar of the tab
     *
     * @param parent parent widget
     */
    private void createToolbar(
            final Composite parent) {
        // Composite::wrapper
        final Composite compositeWrapper = new Composite(parent, SWT.NONE);
        compositeWrapper.setLayoutData(
                GridDataBuilder.fillDefaults().grab(true, false).create());
        compositeWrapper.setLayout(
                GridLayoutBuilder.swtDefaults().numColumns(6).spacing(0, 0).margins(8, 5).create());

        // WRAP: the items the tab's width cuts off go to the tool bar's overflow menu. GTK moves its arrow to the
        // tool bar's new width only once the tool bar's style changes.
        toolBar = ToolBarFactory.createToolBar(compositeWrapper, SWT.WRAP);
        toolBar.setLayoutData(
                GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        compositeWrapper.addListener(SWT.Resize, e -> getDisplay().asyncExec(() -> {
            if (!toolBar.isDisposed()) {
                toolBar.setFont(toolBar.getFont());
            }
        }));

        runButton = new ToolItem(toolBar, SWT.PUSH);
        runButton.setText("Run statement");
        runButton.addSelectionListener(new RunButtonListener(this));

        SwtUtils.addSpacer(toolBar, 4);
        explainButton = new ToolItem(toolBar, SWT.PUSH);
        explainButton.setText("Explain statement");
        explainButton.addSelectionListener(new ExplainButtonListener(this));

        SwtUtils.addSeparator(toolBar);
        newButton = new ToolItem(toolBar, SWT.PUSH);
        newButton.setText("New");
        newButton.setImage(IconFactory.get(IconName.DocumentAdd));
        ShortcutUtils.setToolTip(newButton, "New query", ActionId.SQL_NEW_SCRIPT);
        newButton.addSelectionListener(new NewButtonListener(this));

        SwtUtils.addSpacer(toolBar, 4);
        final Menu menu = new Menu(this.getShell(), SWT.POP_UP);
        this.addDisposeListener(disposeEvent -> menu.dispose());
        SwtUtils.attachMenu(toolBar, menu);
        menu.addMenuListener(new SaveMenuFillListener(this, menu));

        // BOOKMARKS AREA
        // insert 'Load Bookmark' ToolItem
        new LoadQueryToolItem(toolBar, storeKind, this::loadQuery, this::loadFile, (Consumer<SqlQuery>) this::openQueryItem);

        // insert 'Save Query' ToolItem
        final boolean isEnabled = FeatureFlags2.isEnabled(Feature.SAVED_QUERIES_AND_HISTORY);
        this.saveButton = new ToolItem(toolBar, SWT.DROP_DOWN);
        this.saveButton.setText(isEnabled ? "Save query" : "Save file");
        this.saveButton.setImage(IconFactory.get(IconName.Save));
        this.saveButton.addSelectionListener(new SaveMenuListener(this, menu));
        ShortcutUtils.setToolTip(saveButton, "Save the current query", ActionId.MAIN_MENU_QUERY_SAVE_QUERY);

        if(FeatureFlags2.isEnabled(Feature.SAVED_QUERIES_AND_HISTORY)){
            SwtUtils.addSpacer(toolBar, 4);
            this.historyButton = new ToolItem(toolBar, SWT.NONE);
            this.historyButton.setImage(IconFactory.get(IconName.History));
            this.historyButton.setText("Query history");
            this.historyButton.setToolTipText("Search query history");
            this.historyButton.addSelectionListener(new HistoryButtonListener(this));
        }
        // the wrapper's layout keeps the tool bar's size from before the save and history items
        toolBar.requestLayout();
    }

    /**
     * Loads selected bookmark to the editor and refreshes perspective
     *
     * @param sqlItem - query to load
     */
    private void openQueryItem(final SqlQuery sqlItem) {
        this.editorText.setFocus();
        showItem(sqlItem, true);
    }

    /**
     * Adds &quot;Load query&quot; item to the menu.
     *
     * @param menu target menu
     */
    final void addLoadQueryMenuItem(
            final Menu menu) {
        if (!FeatureFlags2.isEnabled(Feature.SAVED_QUERIES_AND_HISTORY)) return;
        final ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
        item.setText("&Load query");
        item.setImage(IconFactory.get(IconName.Open));
        item.addListener(SWT.Selection, event -> this.loadQuery() );
        ShortcutUtils.setAccelerator(item, ActionId.MAIN_MENU_QUERY_LOAD_QUERY);
    }

    /**
     * Opens the bookmarks so the user can select a query to load
     */
    @Override public void loadQuery() {
        this.openBookmarks();
    }

    private void addLoadFileMenuItem(
            final Menu menu) {
        final ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
        item.setText("&Load file");
        item.setImage(IconFactory.get(IconName.OpenFile));
        item.addListener(SWT.Selection, event -> this.loadFile() );

        ShortcutUtils.setAccelerator(item, ActionId.MAIN_MENU_FILE_OPEN_FILE);
    }

    /**
     * Loads a script file into the editor if the SQL query feature is available.
     */
    private void loadFile(){
        if(!FeatureFlags2.checkEnabled(getShell(), Feature.SQL_QUERY)){
            return;
        }
        this.activeTab = TabLevel.TOP_LEVEL_TAB;
        NavigationHelper.openFile(this);
    }

    /**
     * Adds &quot;Save query&quot; item to the menu
     *
     * @param menu target menu
     */
    final void addSaveQueryMenuItem(
            final Menu menu) {
        if(!FeatureFlags2.isEnabled(Feature.SAVED_QUERIES_AND_HISTORY)) return;
        final ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
        item.setText("&Save query");
        item.setImage(IconFactory.get(IconName.Save));
        item.addListener(SWT.Selection, event -> this.saveQuery() );

        ShortcutUtils.setAccelerator(item, ActionId.MAIN_MENU_QUERY_SAVE_QUERY);
    }

    /**
     * Saves the current SQL query to a bookmark. If the query was already a bookmark it asks the user
     * whether to update it or save as a new bookmark
     *
     * @return
     *      <code>true</code> if saving was successful, <code>false</code> otherwise
     */
    @Override public boolean saveQuery() {
        if(!FeatureFlags2.isEnabled(Feature.SAVED_QUERIES_AND_HISTORY)) return false;
        return saveQueryWithAction(ShareOperation.QUERY_SAVE_BUTTON);
    }

    /**
     * Saves the current document with the specified origin
     *
     * @param origin the origin parameter to send to telemetry
     * @return
     *      <code>true</code> if save was successful, <code>false</code> otherwise
     */
    @Override public boolean saveQueryWithAction(ShareOperation origin) {
        SqlQuery currentDoc = this.buildQueryFromEditor();

        // editor is empty
        if (currentDoc == null) return false;

        // view state document is a bookmark
        final SqlQuery viewStateDocument = (SqlQuery) this.queryHolder.getQuery();
        // Only a query that already exists in the store gets the update-or-save-as-new choice; any
        // other choice besides SAVE and CANCEL saves as new.
        if (this.isBookmarked(viewStateDocument)) {
            // ask what user wants to do
            boolean saved;
            switch (BookmarkUpdateDialog.ask(this.getShell(), viewStateDocument.getTitle(),
                    SqlQuery.getTypeName())) {
                case SAVE:
                    saved = updateQuery(viewStateDocument, currentDoc, origin);
                    break;
                case CANCEL:
                    saved = false;
                    break;
                default:
                    saved = saveAsNewQuery(currentDoc, false, origin);
                    break;
            }

            return saved;
        } else {
            return saveAsNewQuery(currentDoc, false, origin);
        }
    }

    /**
     * Adds &quot;Save query as&quot; item to the menu.
     *
     * @param menu target menu
     */
    final void addSaveQueryAsMenuItem(
            final Menu menu) {
        if (!FeatureFlags2.isEnabled(Feature.SAVED_QUERIES_AND_HISTORY)) return;

        final ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
        item.setText("&Save query as");
        item.setImage(IconFactory.get(IconName.SaveAs));
        item.addListener(SWT.Selection, event -> this.saveQueryAs() );

        ShortcutUtils.setAccelerator(item, ActionId.MAIN_MENU_QUERY_SAVE_QUERY_AS);
    }

    /**
     * Saves the current SQL query to a bookmark  asking for a name
     *
     * @return
     *      <code>true</code> if saving was successful, <code>false</code> otherwise
     */
    @Override public boolean saveQueryAs() {
        if (!FeatureFlags2.isEnabled(Feature.SAVED_QUERIES_AND_HISTORY)) return false;
        SqlQuery currentDoc = this.buildQueryFromEditor();
        // editor is empty
        if (currentDoc == null) return false;

        // save the query as a new bookmark
        final SqlQuery viewStateQuery = (SqlQuery) this.queryHolder.getQuery();

        // copy description and name if the query is a bookmark
        if (this.isBookmarked(viewStateQuery)) {
            currentDoc.setDescription(viewStateQuery.getDescription());
            currentDoc.setName(viewStateQuery.getName());
        }

        // show bookmark dialog box
        return saveAsNewQuery(currentDoc, this.isBookmarked(viewStateQuery), ShareOperation.QUERY_SAVE_AS_BUTTON);
    }

    /**
     * Checks if the query described in the state document is a bookmarked query
     *
     * @param document the document info query state
     * @return
     *      <code>true</code> if the document points a bookmark, <code>false</code> otherwise
     */
    public boolean isBookmarked(SqlQuery document){
        return document != null &&
                storeKind.isAllowed(document.getId());
    }

    /**
     * Adds &quot;Save file&quot; item to the menu.
     *
     * @param menu target menu
     */
    final void addSaveFileMenuItem(
            final Menu menu) {
        final ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
        item.setText("&Save file");
        item.setImage(IconFactory.get(IconName.SaveAsFile));
        item.addListener(SWT.Selection, event -> this.saveFile() );

        ShortcutUtils.setAccelerator(item, ActionId.MAIN_MENU_FILE_SAVE_FILE);
    }

    final void saveFile() {
        this.activeTab = TabLevel.TOP_LEVEL_TAB;
        NavigationHelper.saveFile(this);
    }

    /**
     * Adds &quot;Save file as&quot; item to the menu.
     *
     * @param menu target menu
     */
    final void addSaveFileAsMenuItem(
            final Menu menu) {
        final ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
        item.setText("&Save file as");
        item.setImage(IconFactory.get(IconName.SaveAsFile));
        item.addListener(
                SWT.Selection,
                event -> saveFileAs() );

        ShortcutUtils.setAccelerator(item, ActionId.MAIN_MENU_FILE_SAVE_FILE_AS);
    }

    private void saveFileAs(){
        this.activeTab = TabLevel.TOP_LEVEL_TAB;
        NavigationHelper.saveFileAs(this);
    }

    private void setupHelp() {
        setupHints();
        setupTutorial();
    }

    /** Resets the editor after the user confirmed that unsaved changes may be discarded */
    final void resetEditor() {
        if (confirmDiscardChanges()) {
            sqlEditor.setText("");
            // reset the file state
            setFileBacked(false);
            setDirty(false);
            setFilePath(null);

            // also reset the query holder
            getQueryHolder().clearQuery();
            getQueryHolder().clearView();
            refreshTabTitle();
            refreshActionStates();
        }
    }

    /**
     * Sets up the hint tutorial button and associated event listeners.
     */
    private void setupTutorial() {
        if (SwtUtils.isAlive(proposalBar)) {
            proposalBar.setHelpTooltip("Acme SQL Tutorial");
            proposalBar.addHelpListener(SWT.Selection, event ->
                    Program.launch(ExternalLinks.SQL_TUTORIAL.getUrl()));
        }
    }

    /**
     * Sets up the button to toggle the displaying of hints
     * and keeps its state in sync with the editor.
     */
    void setupHints() {
        if (SwtUtils.isAlive(proposalBar)) {
            proposalBar.setAutoSuggestTooltip("Use SQL Query to auto-suggest hints as you type");
            this.hintsRefresher = ToggleBinder.bind(
                    proposalBar.getAutoSuggestItem(),
                    () -> showProposals);
            this.hintsRefresher.run();

            // add state switch listener
            proposalBar.addAutoSuggestListener(SWT.Selection, event -> toggleProposals());
        }
    }

    /**
     * Handles state switch of the proposals. Toggles state of the hints show/hide state and
     * updates states of individual components if needed
     */
    private void toggleProposals() {
        // update state
        showProposals = !showProposals;
        // save to preferences
        AppPreferences.getInstance().setSqlAutoProposals(showProposals);

        // update provider and trigger refresh to update ui
        proposalProvider.setEnabled(showProposals);
        this.hintsRefresher.run();
        refreshActionStates();
    }

    private StoreItem getStore() {
        return new StoreItem(NamespaceKey.SQLTAB.getStoreKey());
    }

    /**
     * Opens query history dialog box
     */
    public void openHistory(){
        if(!FeatureFlags2.checkEnabled(getShell(), Feature.SAVED_QUERIES_AND_HISTORY))
            return;

        this.createStoreDialog(true).open();
    }

    /**
     * Opens bookmarks dialog
     */
    public void openBookmarks(){
        if(!FeatureFlags2.checkEnabled(getShell(), Feature.SQL_QUERY))
            return;

        if(!FeatureFlags2.checkEnabled(getShell(), Feature.SAVED_QUERIES_AND_HISTORY))
            return;

        this.createStoreDialog(false).open();
    }

    /**
     * Helper method to create a store dialog box for query history or bookmarks.
     *
     * @param isHistory true for query history, false for bookmarks
     *
     * @return the instance to the store dialog box
     */
    private SavedQueriesDialog createStoreDialog(boolean isHistory){
        return new SavedQueriesDialog(
                this.getShell(),
                ResourceLocation.SQL_TAB,
                isHistory ? ShareMode.HISTORY : ShareMode.BOOKMARK,
                Optional.empty(),
                queryStore,
                storeKind,
                (BiConsumer<BookmarkItem, Boolean>) this::showItem,
                null,
                (BiConsumer<ShareOperation, BookmarkItem>) (origin, query) -> {
                    if (query instanceof SqlQuery) {
                        saveAsNewQuery((SqlQuery) query, false, origin);
                    }
                });
    }

    /**
     * Logs the execution of a bookmark or history query
     */
    public void logBookmarkRun() {
        final SqlQuery currentQuery = (SqlQuery) this.queryHolder.getQuery();
        if(currentQuery != null)
            AiHelperTelemetry.INSTANCE.logBookmarkExecuted(ResourceLocation.SQL_TAB.getTabName(),
                !currentQuery.sameContent(buildQueryFromEditor()));
    }

    /**
     * sets the info/query portion of the query tab according to the given info
     *
     * @param eldaNexItem the info to set in the tab
     * @param actualRun   if true, this has been triggered by an actual run
     */
    public void showItem(final BookmarkItem eldaNexItem, final boolean actualRun) {
        if (SwtUtils.isNullOrDisposed(sqlEditor) || eldaNexItem == null)
            return;
        // Does nothing if the user refuses to discard unsaved editor changes.
        if(!confirmDiscardChanges())
            return;

        // Setting the text fires the modify listener and marks the tab dirty; showQuery then
        // resets dirty, file-backed and path.
        this.sqlEditor.setText(eldaNexItem.toString());
        final int docLength = this.sqlEditor.getText().length();
        // Puts the caret at the end of the loaded text with nothing selected, so Run takes the
        // statement at the cursor.
        this.sqlEditor.selectRange(docLength, docLength);
        showQuery((SqlQuery)eldaNexItem, actualRun);
        refreshActionStates();
    }

    /**
     * Saves the updated bookmark to the store
     *
     * @param toUpdate      the bookmark to update
     * @param updatedQuery  the updated document state
     * @param origin        the origin
     * @return <code>true</code> if the bookmark was successfully saved, <code>false</code> otherwise
     */
    private boolean updateQuery(SqlQuery toUpdate, SqlQuery updatedQuery, ShareOperation origin) {
        // the updated query takes over the identity of the bookmark
        updatedQuery.setId(toUpdate.getId());
        updatedQuery.setDescription(toUpdate.getDescription());
        updatedQuery.setName(toUpdate.getName());

        updatedQuery.setTarget(new QueryScope(
                this.getConnection().getConnectionInfo(),
                this.getDatabase(),
                this.getCollection()));

        // now mark it as valid
        updatedQuery.markValid();

        final ShareResult updateStatus = storeKind.saveEdited(
                toUpdate,
                updatedQuery);

        // send event for updated bookmark
        AiHelperTelemetry.INSTANCE.logBookmarkEdited(ResourceLocation.SQL_TAB,
            origin, updateStatus);

        // A save that failed is reported and leaves the tab's query as it was.
        if (!updateStatus.isSaved()) {
            MessageBoxes.showError(getShell(), "Save Query", "The query could not be saved: " + updateStatus.getMessage());
            return false;
        }
        showQuery(updatedQuery, true);

        NotificationManager.INSTANCE.showToast(getShell(),
                NotificationStyle.INFO, updatedQuery.getLabel() + " has been successfully updated.");
        return updateStatus.isSaved();
    }

    private boolean saveAsNewQuery(SqlQuery query, boolean stripNameAndId, ShareOperation origin) {

        final SqlQuery queryToSave = SqlQuery.fromDocument(
                query.toDocument(),
                new AtomicBoolean());

        return BookmarkSaveDialog.open(getShell(),
                queryToSave,
                stripNameAndId,
                origin,
                ResourceLocation.SQL_TAB,
                (BiConsumer<SqlQuery, Boolean>) this::showQuery,
                new QueryScope(
                        this.getConnection().getConnectionInfo(),
                        this.getDatabase(),
                        this.getCollection()));
    }

    private void showQuery(final SqlQuery query, boolean actualRun) {
        // update title
        setFileBacked(false);
        setDirty(false);
        setFilePath(null);

        this.setCurrentItem(query, actualRun);
        refreshTabTitle();
    }

    private SqlQuery buildQueryFromEditor() {
        if (SwtUtils.isNullOrDisposed(editorText)) {
            Logger.warn("Text edit is null or disposed, cannot create SQLItem");
            return null;
        }

        return new SqlQuery(
                editorText.getText(),
                Instant.now());
    }

    /**
     * Returns Query results folder if it exists and is visible or null otherwise
     */
    @Override
    public CTabFolder getResultsFolder(){
        // Returns the folder only while focus is inside the results area, and never when it has no
        // tabs.
        if (activeTab == TabLevel.RESULTS_TAB)
            return resultsFolder.getItemCount() == 0 ? null : resultsFolder;
        return null;
    }

    /**
     * Creates widgets that show the results of the queries
     *
     * @return the tab folder that holds the results on sub-tabs
     */
    private ExtendedTabFolder createResultsTabs(
            final Composite parent) {
        // initialize the result tab folder
        this.resultsTabFolder = new ExtendedTabFolder(parent, true);

        // Results Tab item
        this.resultsHost = new Composite(resultsTabFolder, SWT.NONE);
        this.resultsStack = new StackLayout();
        this.resultsHost.setLayout(resultsStack);

        queryResults = new SqlDocumentsView(this,
                this.resultsHost,
                DocumentsViewType.SQL_QUERY,
                appWindow.getDocumentActions(),
                getConnection(),
                AppPreferences.getInstance().getDefaultResultView(),
                Feature.SQL_QUERY
        );
        queryResults.setEmbedded(true);
        queryResults.setTabItem(this.getTabItem());

        aggregateHolder = new Composite(this.resultsHost, SWT.NONE);
        aggregateHolder.setLayout(GridLayoutBuilder.swtDefaults().create());
        // The find-results view starts on top; showQueryResults swaps in a running panel or the
        // aggregate holder for aggregate queries.
        resultsStack.topControl = queryResults;

        this.resultTab = this.resultsTabFolder.addTab("Result", resultsHost);

        this.queryTextView = new CodeEditor(
                this.resultsTabFolder, 0,
                EditorLanguage.JAVA_JSON, 5);
        this.resultsTabFolder.addTab("SQL Query",
                "The SQL query that was run.",
                queryTextView);

        this.queryCodeView = new QueryCodeView(
                this.resultsTabFolder,
                SWT.NONE,
                CodeViewContext.SQL_TAB
        );
        queryCodeView.setLayout(
                GridLayoutBuilder.newLayout()
                        .numColumns(1)
                        .equalWidth(false)
                        .spacing(0, 0)
                        .margins(0, 0)
                        .extendedMargins(0, 0, 0, 0)
                        .create());
        queryCodeView.setLayoutData(
                GridDataBuilder.swtDefaults()
                        .align(SWT.FILL, SWT.FILL)
                        .span(1, 1)
                        .grab(true, true)
                        .create());
        queryCodeView.setCodeLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.FILL, SWT.FILL)
                .span(1, 1)
                .grab(true, true)
                .create());
        queryCodeView.initLanguageBar();

        queryCodeView.initCodeArea();

        queryCodeView.updateCode();

        this.resultsTabFolder.addTab("Query Code",
                "The equivalent query code in the selected language.", queryCodeView);

        this.explainView = new SqlExplainPanel(this, resultsTabFolder, TabType.SQL_TAB);
        this.explainTab = this.resultsTabFolder.addTab("Explain", explainView);

        this.resultsTabFolder.addSelectionListener(new QueryCodeTabListener(this));
        this.resultsTabFolder.setSelection(resultTab);

        SwtUtils.disableTraversal(this.resultsTabFolder);

        this.resultsTabFolder.addFocusListener(new ResultsFocusListener(this));
        this.resultsTabFolder.addSelectionListener(new ResultsTabChangeListener(this));

        // Activate and Deactivate track whether focus is in the results folder, which controls
        // what nextTab, previousTab and getResultsFolder do.
        this.resultsTabFolder.addListener(SWT.Activate, event -> {
            if (event.type == SWT.Activate)
                activeTab = TabLevel.RESULTS_TAB;
        });
        this.resultsTabFolder.addListener(SWT.Deactivate, event -> {
            if (event.type == SWT.Deactivate)
                activeTab = TabLevel.TOP_LEVEL_TAB;
        });
        return this.resultsTabFolder;
    }

    /**
     * Create Shortcuts for the Sql Tab
     *
     * @return the shortcut handlers of the editor
     */
    private ShortcutHandlers createShortcuts(){
        final ShortcutHandlers shortcuts = new ShortcutHandlers();

        // run the selected query
        shortcuts.on(ActionId.SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR)
                .bind(this::runQuery);

        // explain the selected query
        shortcuts.on(ActionId.SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR)
                .bind(this::explainQuery);

        // new query tab
        shortcuts.on(ActionId.SQL_NEW_SCRIPT)
                .bind(this::resetEditor);

        return shortcuts;
    }

    /**
     * Runs the selected query or the statement at the cursor in the code editor.
     */
    final void runQuery() {
        if(!FeatureFlags2.checkEnabled(getShell(), Feature.SQL_QUERY))
            return;
        runCheckedQuery();
    }

    /** Runs the statement once the feature check has passed. */
    void runCheckedQuery() {
        // Null means parsing failed; the parse methods have already shown an error dialog, so
        // nothing is added to history.
        final QueryRequest currentQuery = this.parseQueryAtSelection();
        if (currentQuery == null) {
            Logger.warn("Selected SQL query is null! Not performing sql operation.");
            return;
        }

        // add to query history
        queryStore.add(new SqlQuery(
                currentQuery.statement,
                Instant.now()));

        this.executeQuery(currentQuery);
        // Reset after executeQuery; explainQuery sets it back to true if it is called just below.
        this.explainMode = false;
        this.queryCodeView.markStale();
        // Running while the Explain sub-tab is selected also re-runs explain, so that tab matches
        // the new statement.
        if(resultsFolder.getSelection() != null &&
                resultsFolder.getSelection().getControl() == explainView){
            // if it was in explain mode, then just refresh / run explain
            this.explainQuery();
        }
        logBookmarkRun();
    }

    final void explainQuery() {
        if(!FeatureFlags2.checkEnabled(getShell(), Feature.VISUAL_EXPLAIN))
            return;

        final QueryRequest currentQuery = this.parseQueryAtSelection();
        if (currentQuery != null) {
            this.explainQueryRequest(currentQuery);
            this.resultsFolder.setSelection(this.explainTab);
            this.explainMode = true;
        }
    }

    /**
     * Attempt to parse the selected query if there is a selection,
     * otherwise the query at the cursor.
     */
    private QueryRequest parseQueryAtSelection() {
        // run a selected query or the current statement containing the cursor
        final SqlStatement query = hasSelection() ?
                this.parseSelectedQuery() : parseCursorQuery();

        return query != null ?
                new QueryRequest(this, query) : null;
    }

    /**
     * Attempt to parse our selection as a SQL query.  Selections must begin and
     * end at query boundaries to avoid unparsable queries.
     *
     * @return the selected statement, or null if it could not be parsed
     */
    private SqlStatement parseSelectedQuery() {
        try {
            final SqlScript treeQueries =
                    SqlScript.parse(this.editorText.getSelectionText());

            // Zero or several statements both raise this; the generic handler below then reports
            // it as a parse failure.
            if (treeQueries.size() != 1){
                throw new InvalidSelectionException(
                        "Selected text must contain a single SQL query.");
            }
            return treeQueries.statementAt(0);
        } catch(PositionedParseException pe){
            Logger.warn(pe);
            MessageBoxes.showError(this.getShell(),
                    "Unable to run SQL query",
                    "Failed to parse selected text as SQL query",
                    pe);
            // select the failed character to alert the user visually
            this.editorText.setSelection(
                    this.editorText.getSelection().x + pe.getPosition());
            this.refreshToolbarIcons();
        } catch (final Exception e) {
            Logger.warn(e);
            MessageBoxes.showError(this.getShell(),
                    "Unable to run SQL statement",
                    "Failed to parse selected text as SQL query",
                    e);
        }
        return null;
    }

    /**
     * Attempt to parse the text around the cursor as a SQL query
     *
     * @return the statement at the cursor, or null if it could not be parsed
     */
    private SqlStatement parseCursorQuery() {
        try {
            final SqlScript treeQueries =
                    SqlScript.parse(this.editorText.getText());
            // The caret offset picks the statement that contains the cursor; the result can be
            // null, which makes parseQueryAtSelection return null.
            return treeQueries.statementAt(this.editorText.getCaretOffset());
        } catch (final PositionedParseException pe) {
            Logger.warn(pe);
            MessageBoxes.showError(this.getShell(),
                    "Unable to run SQL query",
                    "Failed to parse SQL query at cursor",
                    pe);
            // Here the whole editor text was parsed, so the position is already an absolute offset
            // and needs no shift.
            this.editorText.setSelection(pe.getPosition());
            return null;
        } catch (final Exception e) {
            Logger.warn(e);
            MessageBoxes.showError(this.getShell(),
                    "Unable to run SQL query",
                    "Failed to parse SQL query at cursor",
                    e);
            return null;
        }
    }

    /**
     * Execute the current request and update the view.
     */
    private void executeQuery(final QueryRequest currentQuery) {

        // Assumes a results sub-tab is always selected; createResultsTabs selects the Result tab
        // on creation.
        AiHelperTelemetry.INSTANCE.logExecutedQueryInSqlTab(resultsFolder.getSelection().getText(),
                AppPreferences.getInstance().getDefaultResultView().toString(),
                hasSelection() ? "selection":"cursor");

        final String sql = currentQuery.getSqlText();

        // update our state from this request and publish it to the views
        this.queryTextView.setText(sql);

        Logger.debug("Running Query: {0}", sql);
        this.currentQuery = currentQuery.getQuery();
        // Cleared so the next showQueryResults call actually runs the new query instead of keeping
        // the previous results.
        this.resultsShown = false;

        // When another results sub-tab is selected the old results are cleared instead, so stale
        // rows never show for a new query.
        if (this.resultsFolder.getSelection() == this.resultTab) {
            this.showCheckedResults();
        } else {
            this.queryResults.clearResults();
        }

        this.queryCodeView.setQuery(this.currentQuery);
        this.queryCodeView.updateCode();

        // update the collection of the tab
        if (!StringUtils.isBlank(this.currentQuery.getCollection())) {
            this.sqlContext.getContext()
                    .setCollection(this.currentQuery.getCollection());
            this.queryNavigator.setCollection(this.currentQuery.getCollection());
            this.updateTitle(this.currentQuery.getCollection());
            TabTitles.setTitle(
                    this.getTabItem(),
                    TabType.SQL_TAB,
                    TitleLabels.databaseLabel(getConnection(), this.getDatabase()),
                    TitleLabels.collectionLabel(getConnection(), this.getDatabase(), this.currentQuery.getCollection()));
            this.queryNavigator.refreshLabels();
            this.refreshStatus();
        }

    }

    /**
     * Explain the given query.
     */
    private void explainQueryRequest(final QueryRequest explainQuery) {
        Logger.debug("Explaining Query: {0}", explainQuery.getSqlText());
        this.explainPlan(explainQuery.getQuery());
    }

    /**
     * Shows the results of the current query unless they are already shown.
     * Aggregate queries are run on a background thread.
     */
    final void showQueryResults() {
        if(!FeatureFlags2.checkEnabled(getShell(), Feature.SQL_QUERY))
            return;
        showCheckedResults();
    }

    /** Shows the results once the feature check has passed. */
    private void showCheckedResults() {
        // Results are computed lazily: executeQuery only runs them when the Result tab is
        // selected, and the tab listener calls this method later otherwise.
        if (resultsShown) return;
        if (currentQuery == null || queryResults == null) return;

        if (currentQuery instanceof FindQuery) {
            this.resultsStack.topControl = queryResults;
            this.resultsHost.layout(true, true);
            try {
                queryResults.run(getConnection(), currentQuery);
            } catch (Exception e) {
                Logger.warn(e);
                MessageBoxes.showError(
                        getShell(),
                        "Unable to run query",
                        "Unable to run query", e
                );

            }
        } else if (currentQuery instanceof AggregateQuery){
            final RunnableQuery queryToRun = currentQuery;
            AtomicBoolean cancel = new AtomicBoolean(false);

            RunningQueryPanel runningPanel = new RunningQueryPanel(this.resultsHost, SWT.NONE, true, true,
                    () -> cancel.set(true)
            );

            this.resultsStack.topControl = runningPanel;
            this.resultsHost.layout(true, true);

            if(aggregateResults != null)
                aggregateResults.showResult(new EmptyResult(), true);

            lastRunTime = LocalDateTime.now();
            runningPanel.setStartTime(lastRunTime);
            // The cursor is opened off the UI thread so a slow aggregation does not block the
            // display; widget updates are posted back with asyncExec.
            new NamedThread(() -> {
                Instant start = Instant.now();
                try {
                    final MongoCursor cursor = queryToRun
                            .openCursor();

                    // A cancel pressed while the cursor was opening drops the result, but the
                    // finally block still swaps the running panel out for the aggregate holder.
                    if (cancel.get()) return;

                    Duration delta = Duration.between(start, Instant.now());

                    SwtUtils.asyncExec(this, (Runnable) () -> {
                        if (queryToRun != currentQuery) return;
                        showAggregateResults(((AggregateQuery) queryToRun), cursor);
                        aggregateResults.setQueryTime(delta);
                        aggregateResults.getStatusBar()
                                .setStartTime(lastRunTime);
                        aggregateResults.getStatusBar().setDuration(delta);
                        aggregateResults.getStatusBar().setEndTime(LocalDateTime.now());
                    });

                } catch (final Exception e) {
                    Logger.warn(e);
                    SwtUtils.asyncExec(this, (Runnable) () ->
                            MessageBoxes.showException(getShell(), "Aggregate Query Failed", e));
                } finally {
                    // This runs on success, failure and cancel, so the running panel never stays
                    // on top once the thread ends; a query run since then keeps the results pane.
                    SwtUtils.asyncExec(this, (Runnable)() -> {
                        if (queryToRun != currentQuery) return;
                        resultsStack.topControl = aggregateHolder;
                        resultsHost.layout(true, true);
                    });
                }
            }, "SQL - Run Aggregate Query").start();
        }

        // Set as soon as the work is started, not when it finishes, so a second call while an
        // aggregate is still running does not start it again.
        resultsShown = true;
    }

    private void showAggregateResults(final AggregateQuery currentQuery,
                                      final MongoCursor cursor) {
        // Each aggregate run builds a new view, so the old one is disposed first to avoid stacking
        // widgets inside the holder.
        if (this.aggregateResults != null) {
            this.aggregateResults.dispose();
        }

        this.aggregateResults = new SqlLiveCursorView(
                this,
                this.aggregateHolder,
                DocumentsViewType.SQL_QUERY,
                currentQuery,
                null,
                cursor,
                this.appWindow.getDocumentActions(),
                AppPreferences.getInstance().getDefaultResultView(),
                null,
                AppPreferences.getInstance().getPageSize(),
                Feature.SQL_QUERY);
        Connection2 connection = this.getConnection();
        aggregateResults.setConnection(connection);
        aggregateResults.setDatabase(currentQuery.getDatabase());
        aggregateResults.setEmbedded(true);
        aggregateResults.setEditable(false);
        aggregateResults.setTabItem(this.getTabItem());

        this.aggregateResults.setLayoutData(
                GridDataBuilder.fillDefaults()
                        .grab(true, true)
                        .create());
    }

    /**
     * Runs the query planner explain for the given query
     * @param query - query to run explain on
     */
    private void explainPlan(final RunnableQuery query) {
        this.explainView.explain(query, ExplainVerbosity.QUERY_PLANNER);
    }

    /**
     * @return current database
     */
    @Override
    public String getDatabase() {
        return this.queryNavigator.getDatabase();
    }

    /**
     * @return current collection
     */
    @Override
    public String getCollection() {
        return this.queryNavigator.getCollection();
    }

    public AbstractDocumentsView getResultsView() {
        // Makes sure results exist before an export, even when the Result tab was never shown.
        if(FeatureFlags2.hasFeature(Feature.SQL_QUERY))
            this.showQueryResults();
        // Choose the view by query kind: find queries use the embedded documents view, any other
        // kind uses the aggregate view, which is null until an aggregate has finished.
        if (this.currentQuery instanceof FindQuery)
            return queryResults;
        return aggregateResults;
    }

    @Override
    public void exportResults() {
        AbstractDocumentsView view = getResultsView();
        // Null result data counts as nothing to export, so the message box is shown instead.
        if (view instanceof ExportableView && view.getResultData() != null)
            ((ExportableView) view).exportResults();
        else
            MessageBoxes.showMessage(
                    this.getShell(),
                    "Export",
                    "No exportable results");
    }

    @Override
    public void exportWith(final ExportOptions exportInfo) {
        AbstractDocumentsView view = getResultsView();
        if (view instanceof ExportableView)
            ((ExportableView) view).exportWith(exportInfo);
        appWindow.updateMenus();
    }

    private void updateTabTitle(String path) {
        if (path != null) {
            setTabTitleFromPath(path);
        } else if (this.scriptPath == null) {
            setTabText(Strings.nullToEmpty(getCollection()));
        }
    }

    private void setTabTitleFromPath(final String path) {
        final File file = new File(path);
        setTabText(file.getName());
    }

    final private void setTabText(final String tabName) {
        final CTabItem item = SwtUtils.findTabItem(this);
        if (item != null && !item.isDisposed()) {
            item.setText(tabName);
        }
    }

    private void updateTitleDirty(final boolean dirty) {
        // only set the title if the tab has a file path
        if (this.scriptPath == null) return;
        String fileName = getFileName();

        if (dirty) {
            fileName = fileName + "*";
        }

        setTabText(fileName);
    }

    @Override public void refresh() { runQuery(); }
    @Override public void performOperation(GlobalOperation globalOperatorType) {NavigationHelper.perform(this, globalOperatorType);}
    @Override public void revealInNavigator() { if(hasConnection() && getDatabase() != null) appWindow.selectConnection(getConnectionId());}
    @Override public FileKind getFileKind(){ return FileKind.SQL_SCRIPT;}
    @Override public String getFilePath() { return this.scriptPath; }

    /**
     * Set file-backed before the path, otherwise the holder is not bound to the file.
     */
    @Override public void setFilePath(String filePath) {
        this.scriptPath = filePath;

        // the document is file backed so update the query store key
        if (this.fileBacked) {
            // Switches the query holder to the new file; syncExec keeps it on the UI thread even
            // when a file load calls in from elsewhere.
            getDisplay().syncExec(() -> {
                queryHolder.clearQuery();
                queryHolder.bindFile(this.scriptPath);
            });
        }

        getDisplay().syncExec(this::refreshActionStates);

        // remember the file
        getStore().addRecent(filePath);
    }

    @Override
    public String getFileName() {
        if (this.scriptPath != null) {
            return new File(this.scriptPath).getName();
        }

        return MenuContributor.super.getFileName();
    }

    @Override public boolean isFileBacked() { return this.fileBacked; }

    @Override
    public void setFileBacked(boolean fileBacked) {
        this.fileBacked = fileBacked;
        getDisplay().syncExec(this::refreshActionStates);
    }

    @Override public boolean isFileMissingOrDirty(){
        // With fileBacked true and scriptPath null, new File(null) throws; setFilePath must run
        // together with setFileBacked(true).
        return this.dirty || (this.fileBacked && !new File(this.scriptPath).exists());
    }

    @Override
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
        refreshTitle();
    }

    private void refreshTitle(){
        // Any dirty change marks the bound holder as modified; clearing dirty does not unmark it.
        if(this.dirty)
            getDisplay().syncExec(queryHolder::markModified);

        getDisplay().syncExec(() -> {
            refreshActionStates();
            updateTitleDirty(this.dirty);
        });
    }

    /**
     * Error callback when initializing editor content, record error and show message box
     * @param filePath path to file that tab is backed by
     * @param throwable exception describing problem
     */
    @SuppressWarnings("WeakerAccess")
    @Override public void onFileError(final String filePath, final Exception throwable){
        Logger.error(throwable, filePath);

        if (isDisposed())
            return;

        getDisplay().asyncExec(() ->
                MessageBoxes.showError(
                        getShell(),
                        "SQL Query Script Error",
                        filePath,
                        throwable));
    }


    @Override public boolean isNotDisposed() { return !isDisposed(); }

    /**
     * Updates SQL editor with new contents.  Called when a file backed query
     * tab is loaded from disk or imported.
     *
     * @param filePath path to file that tab is backed by
     * @param contents current file contents
     */
    @Override
    public boolean loadContent(final String filePath, final String contents) throws Exception {
        if (isDisposed()) { return false; }
        // The raw text is decoded before the path is set and the editor is filled.
        final String content = ActivityLog.decodeContent(contents);
        setFilePath(filePath);

        getDisplay().syncExec(() -> {
            // Checked again because the tab can be disposed between the outer check and this
            // UI-thread call.
            if (isDisposed()) { return; }
            this.sqlEditor.setText(content);
            // Cleared after setText because the modify listener sets dirty while the text is being
            // replaced.
            setDirty(false);
            setTabTitleFromPath(this.scriptPath);
            ((ConnectionTabItem) SwtUtils.findTabItem(this)).updateLabel();
        });

        return true;
    }

    /**
     * Get content of the editor
     * @return
     *  text in the editor control
     */
    @Override
    public String getEditorText() throws Exception {
        if (isDisposed()) { return null; }
        return this.sqlEditor.getText();
    }

    @Override
    @SuppressWarnings("WeakerAccess")
    public boolean saveContent(final String filePath, final String content) throws Exception {
        if (isDisposed()) { return false; }
        ActivityLog.writeFile(filePath, content);
        getDisplay().syncExec(() -> setTabTitleFromPath(filePath));
        return true;
    }

    @Override public Feature getAppFeature() { return Feature.SQL_QUERY; }
    @Override public void resetTabFocus() { this.activeTab = TabLevel.TOP_LEVEL_TAB; }

    @Override public boolean nextTab() {
        if (isDisposed()) {
            return false;
        }

        if (activeTab == TabLevel.TOP_LEVEL_TAB) {
            return false;
        }

        // Next and previous cycle through the results sub-tabs only when focus is there; at top
        // level they return false so the caller handles the switch.
        if (activeTab == TabLevel.RESULTS_TAB) {
            if (resultsFolder.getItemCount() == 0)
                return false;
            resultsFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
        }
        return true;
    }

    @Override public boolean previousTab() {
        if (isDisposed()) {
            return false;
        }

        if (activeTab == TabLevel.TOP_LEVEL_TAB) {
            return false;
        }

        if (activeTab == TabLevel.RESULTS_TAB) {
            if (resultsFolder.getItemCount() == 0)
                return false;
            resultsFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
        }
        return true;
    }
    @Override public void onFileOpened(String name) { AiHelperTelemetry.INSTANCE.logOpenedFileInSqlTab(name);}

    @Override
    public void onCollectionRenamed(final Connection2 connection,
                  final DatabaseRef database,
                  final NamedEntity newEntity, final String newName) {
        final ConnectionTabItem tabItem = getTabItem();
        if (SwtUtils.isNullOrDisposed(tabItem)) { return; }

        // only update if the renamed collection is the one shown in this tab
        if (connection == null || database == null || newEntity == null || getCollection() == null) {
            return;
        } else if (!getConnection().getId().equals(connection.getId())
                || !getDatabase().equals(database.getName())
                || !getCollection().equals(newEntity.getName())) {
            return;
        }

        getNavigator().setCollection(newName);
        getNavigator().layout(true, true);
        TabTitles.setTitle(
                tabItem,
                TabType.SQL_TAB,
                StyledLabels.styledName(database.getName(), database.getIconType()),
                StyledLabels.styledName(newName, newEntity.getIconType()));
        queryNavigator.refreshLabels();
    }

    @Override
    public void onDatabaseChanged(final Connection2 connection, final String newDatabase,
                  final String newCollection) {
        // Returns unless the change is for this tab's connection and its current database, and,
        // when a collection is given, for its current collection.
        if (connection == null
                || getConnectionId() == null
                || !getConnectionId().equals(connection.getId())) {
            return;
        } else if (this.getDatabase() == null
                || !Objects.equals(this.getDatabase(), newDatabase)
                || (newCollection != null && (getCollection() == null || !getCollection().equals(newCollection)))) {
            return;
        }

        refreshTabTitle();
        queryNavigator.setDatabase(getDatabase());
        queryNavigator.setCollection(getCollection());
        queryNavigator.layout(true, true);
        queryNavigator.redraw();
    }

    final boolean hasSelection() {
        // Selection count is the number of selected characters; zero means run or explain the
        // statement at the cursor.
        return (this.editorText.getSelectionCount() > 0);
    }

    final void refreshToolbarIcons() {
        runButton.setImage(IconFactory.get(IconName.Run));
        ShortcutUtils.setToolTipWithSuffix(runButton, "Run SQL statement at cursor",
                ActionId.SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR, "");


        explainButton.setImage(IconFactory.get(IconName.Explain));
        ShortcutUtils.setToolTipWithSuffix(explainButton, "Explain SQL statement at cursor",
                ActionId.SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR, "");
    }

    @Override public ViewerFactory getQueryHolder() { return this.queryHolder; }
    @Override public InfoBarBase getInfoBar() { return this.queryNavigator; }

    @Override
    public void saveUnsavedChanges(final SqlQuery queryToSave, final boolean updateExisting) {
        // When updating, the given bookmark is replaced by the editor's current text; otherwise
        // the editor text is offered as a new bookmark.
        if (updateExisting)
            updateQuery(queryToSave, buildQueryFromEditor(), ShareOperation.QUERY_SAVE_UNSAVED_CHANGES);
        else
            saveAsNewQuery(buildQueryFromEditor(), false, ShareOperation.QUERY_SAVE_UNSAVED_CHANGES);
    }

    /* State Management */

    public final SqlTabState saveState() {
        final SqlTabState result = new SqlTabState();

        result.put("showAutomaticProposals", showProposals);
        // The style is always saved as 0, so restored tabs are built with no SWT style bits.
        result.put("style", 0);
        saveTitleState(result);
        saveFileInfo(result);
        saveHolderState(result);
        saveConnection(result);
        result.putNavigator(queryNavigator);
        saveConnectionInfo(result);
        saveResultsTabIndex(result);

        return result;
    }

    private void saveConnectionInfo(final SqlTabState state){
        // Nulls are stored as empty strings; the constructor's check needs a non-null database.
        state.put("connectionInfo.database", Strings.nullToEmpty(getDatabase()));
        state.put("connectionInfo.collection", Strings.nullToEmpty(getCollection()));
    }

    /**
     * Stores the index of the selected results tab
     * @param state state to store information in
     */
    private void saveResultsTabIndex(SqlTabState state){
        state.put("selectedResultsTabIndex", resultsFolder.getSelectionIndex());
    }

    /**
     * Sets selected tab
     * @param state state to restore
     */
    private void restoreResultsTabIndex(final SqlTabState state) {
        // Assumes the key exists in the state; a state without it makes unboxing throw.
        final int resultsTabIndex = (Integer) state.get("selectedResultsTabIndex");
        resultsFolder.setSelection(resultsTabIndex);
    }

    @Override public ComponentState getState() { return this.saveState(); }

    @Override
    public boolean isBookmark(BookmarkItem eldaNexItem) {
        return isBookmarked((SqlQuery) eldaNexItem);
    }
}
