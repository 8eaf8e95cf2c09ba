/*
 * Builds the query area of a collection tab and runs find, findOne and paging queries from it. The
 * query comes from three editors (find, projection and sort) and from skip and limit fields. The
 * projection, sort, skip and limit widgets exist only while the options row is expanded; while it
 * is collapsed their text lives in projectionValue, sortValue, skipValue and limitValue, and the
 * getters and setters fall back to those fields. currentQueryState packs all inputs into a
 * CollectionBookmark, which is used for bookmarks, history, the default query and the lastQuery
 * snapshot taken at each run. Runs are refused while running is set, results are accepted only for
 * the current run id, and the ComponentState methods persist both the current inputs and the last
 * executed query.
 */
package t3.utils.collectionview;

import com.google.common.base.Strings;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Collation;
import com.mongodb.internal.client.model.FindOptions;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.apache.commons.lang3.math.NumberUtils;
import org.bson.Document;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AiCapableTab;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.BookmarkToolItem;
import app.eldanex.gui.CollectionTab;
import app.eldanex.gui.SaveDialog;
import app.eldanex.gui.ViewTab;
import app.eldanex.gui.bookmarks.BookmarkTab;
import t3.eldanex.gui.bookmarks.BookmarkSaveDialog;
import t3.eldanex.gui.bookmarks.TabModel;
import t3.eldanex.gui.aggregation.TextPreviewDialog;
import app.eldanex.gui.hints.binding.ToggleBinder;
import t3.eldanex.gui.scope.QueryScope;
import t3.eldanex.gui.store.Bookmark;
import t3.eldanex.gui.store.BookmarkStore;
import app.utils.ClipboardUtils;
import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.Platform2;
import app.utils.ProgressListener;
import app.utils.QueryConverters;
import app.utils.QueryResult;
import app.utils.QueryStringBuilder;
import app.utils.SaveStageListener;
import app.utils.StringHelper;
import t3.utils.saved.ui.dialog.ShareMode;
import t3.utils.querypanel.ChangeNotifier;
import t3.eldanex.gui.queries.HistoryStore;
import t3.utils.saved.ui.dialog.ResourceLocation;
import t3.utils.saved.ui.dialog.ShareResult;
import t3.utils.saved.ui.dialog.ShareOperation;
import app.utils.bookmarks.dialogs.BookmarkUpdateDialog;
import t3.utils.collectionview.actions.ActionBase;
import t3.utils.collectionview.actions.ClearAction;
import t3.utils.collectionview.actions.CopyQueryAction;
import t3.utils.collectionview.actions.EditAction;
import t3.utils.collectionview.actions.ExecuteAction;
import t3.utils.collectionview.actions.FindAction;
import t3.utils.collectionview.actions.PasteQueryAction;
import t3.utils.collectionview.actions.ReplaceAction;
import t3.utils.collectionview.actions.ToggleAction;
import app.utils.connman.Connection2;
import t3.utils.connman.version.ServerVersion;
import app.utils.docsview.DocumentsProvider;
import app.utils.docsview.QueryTask;
import t3.utils.editor.code.ComposITE;
import t3.utils.events.ClearQueryListenerHolder;
import t3.utils.export.source.CursorExportSource;
import t3.utils.export.source.ExportContext;
import t3.utils.export.source.FindQueryNode;
import t3.utils.export.source.SelectedDocumentsSource;
import t3.utils.export.ui.wizard.ExportWizardState;
import t3.utils.export.ui.wizard.model.ExportDefaults;
import t3.utils.export.ui.wizard.model.ExportDialogState;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.TabLevel;
import t3.utils.gui.GridLayouts;
import t3.utils.gui.HintDecorator;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.dialogs.notifications.NotificationManager;
import t3.utils.gui.dialogs.notifications.NotificationStyle;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.wizard.ExportWizardDialog;
import t3.utils.json.JsonEditorDialog;
import t3.utils.json.QueryTextBuilder;
import t3.utils.validation.ValidationException;
import t3.utils.querypanel.Messages;
import t3.utils.store.AppPreferences;
import t3.utils.ad.store.AiSettings;
import t3.utils.prefs.ai.CompletionSettingsStore;
import t3.utils.queries.find.NamespaceKey;
import t3.utils.query.model.ParsedQuery;
import t3.utils.mongo.ShellValueConverter;
import t3.utils.shell.completion.context.QueryPart;
import t3.utils.shell.completion.context.ShellContext;
import t3.utils.mongo.shell.parser.ShellInterpreter;
import t3.utils.shell.query.ShellParser;
import t3.utils.editor.diagnostics.SyntaxError;
import t3.utils.parse.listener.ShellParserRule;
import t3.utils.parse.listener.SingleOperandContext;
import t3.utils.shell.query.ParseSupplier;
import t3.utils.shell.query.QueryExtractor;
import t3.utils.shell.query.StatementInfo;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutBinding;
import t3.utils.shortcuts.ShortcutHandler;
import t3.utils.keys.ShortcutRegistry;
import t3.utils.keys.ShortcutTable;
import t3.utils.keys.ShortcutUtils;
import t3.utils.state.ComponentState;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;
import t3.utils.swt.tabs.ConnectionPicker;
import t3.utils.swt.tabs.ViewTabFolder;
import app.utils.docsview.SortOrder;
import t3.utils.telemetry.AiHelperTelemetry;
import t3.utils.timing.ElapsedTimer;
import t3.utils.verify.NumericVerifyListener;

/**
 * Subclasses supply onEditorChanged and applyAndRun. The view also serves as the bookmark tab,
 * documents provider and model owner of its tab, so bookmark dialogs, reload tasks and the main
 * menu's save actions all call back into the methods below.
 */
public abstract class CollectionView extends CollectionBase implements BookmarkTab, DocumentsProvider, t3.eldanex.gui.bookmarks.ModelOwner {

    /**
     * Constants indicating which input was considered invalid during query compilation
     */
    private static final String INVALID_INPUT_FIND_QUERY = "search criteria";
    /**
     * Each INVALID_INPUT label travels with the widget whose text failed to parse when
     * reportParseError hands an error to its handler.
     */
    private static final String INVALID_INPUT_PROJECTION = "projection";
    private static final String INVALID_INPUT_SORT_OPTIONS = "sort options";

    /**
     * Constants used for storing and restoring used query fields
     */
    private static final String QUERY_SKIP = "skip";
    /**
     * The QUERY_* keys are written by saveQueryState and read by restoreQueryState.
     * restoreLastQueryState also falls back to them when a state holds no LAST_QUERY_BASE entry.
     */
    private static final String QUERY_LIMIT = "limit";
    private static final String QUERY_BASE = "queryBase";
    private static final String QUERY_PROJECTION = "projection";
    private static final String QUERY_SORT = "sort";
    private static final String QUERY_ALLOW_DISK_USE = "allowDiskUse";
    private static final String QUERY_COLLATION = "collation";

    /**
     * The LAST_* keys hold the lastQuery snapshot, which is the query actually executed, not what
     * the inputs show now.
     */
    private static final String LAST_QUERY_BASE = "lastQueryBase";
    private static final String LAST_PROJECTION = "lastProjection";
    private static final String LAST_SORT = "lastSort";
    private static final String LAST_SKIP = "lastSkip";
    private static final String LAST_LIMIT = "lastLimit";
    private static final String LAST_ALLOW_DISK_USE = "lastAllowDiskUse";
    private static final String LAST_COLLATION = "lastCollation";

    /**
     * Stores queryOptionsExpanded, the projection/sort/skip/limit row, and not the visual query
     * builder flag.
     */
    private static final String SHOW_QUERY_BUILDER = "showQuery";

    /**
     * Key for the per-tab auto-suggest flag; the application-wide default comes from
     * AppPreferences.
     */
    private static final String PROPERTY_AUTO_SUGGEST = "showAutomaticProposals";

    /**
     * Stored as the negation of visualQueryBuilderVisible, so true means collapsed.
     */
    private static final String QUERY_BUILDER_COLLAPSED = "queryBuilder.collapsed";

    /**
     * Read back only for state versions 2 and higher.
     */
    private static final String PAGE_SIZE_STATE_KEY = "pageSize";

    /**
     * Shared by every collection view. runCheckedQuery adds an entry only when addToHistory is set
     * and the query tool bar was built.
     */
    private static final HistoryStore queryHistory = HistoryStore.COLLECTION;
    /**
     * Backs isStored through isAllowed(id) and the edit path through saveEdited.
     */
    private static final BookmarkStore bookmarkStore = BookmarkStore.INSTANCE;

    /**
     * The default query store.
     */
    private static final DefaultQueryStore defaultQueryStore = new DefaultQueryStore();
    /**
     * Valid JSON block validation pattern
     */
    private final Pattern jsonBlockPattern = Pattern.compile("\\A\\s*\\{.*\\}\\s*\\z", Pattern.DOTALL);
    /**
     * The tab model.
     */
    private final TabModel tabModel;
    /**
     * Editors for projection, sort and query
     */
    private final QueryEditorHolder projectionEditor = new QueryEditorHolder(QueryPart.Projection);
    /**
     * Package-visible, unlike the other two holders. Each holder starts with no editor; the
     * projection and sort editors are attached only while the options row is expanded, so callers
     * must check for a disposed or null editor.
     */
    final QueryEditorHolder sortEditor = new QueryEditorHolder(QueryPart.Sort);
    /**
     * The find editor is created once in buildQueryRow and is not removed when the options row
     * collapses.
     */
    private final QueryEditorHolder queryEditor = new QueryEditorHolder(QueryPart.Find);
    /**
     * Operations waiting for the running query to complete
     */
    private final List<Runnable> queuedOperations = new ArrayList<>();
    /**
     * Whether the visual query builder is shown
     */
    protected boolean visualQueryBuilderVisible;
    /**
     * Whether the AI helper is shown
     */
    protected boolean aiHelperVisible;
    /**
     * Tool bar holding the AI helper and visual query builder toggles
     */
    protected ToolBar toggleToolBar;
    /**
     * Wraps the find editor's text widget and is null until buildQueryRow runs; setQueryText and
     * saveBookmark write through it, which fires its modify listeners.
     */
    protected SaveStageListener queryTextBox = null;
    /**
     * Result of the last query
     */
    protected QueryResult currentResult = null;
    /**
     * Null while the options row is collapsed; skipValue then holds the text that getSkip parses.
     */
    protected StyledText skipText = null;
    /**
     * An empty string means no skip; getSkip turns it into 0, and setSkip writes "" for any count
     * of 0 or less.
     */
    protected String skipValue = "";
    /**
     * Null while collapsed, like skipText; limitValue then carries the text.
     */
    protected StyledText limitText = null;
    /**
     * An empty string means no limit; getLimit reads it as 0.
     */
    protected String limitValue = "";
    /**
     * Skip and limit labels
     */
    protected Label skipLabel;
    protected Label limitLabel;
    /**
     * Four-column grid. The label column sits in column one, the editor row spans the other three,
     * and the options row spans all four.
     */
    protected Composite queryRow;
    /**
     * Row holding the query tool bars
     */
    protected Composite toolBarRow;
    /**
     * Query tool bar
     */
    protected ToolBar queryToolBar;
    /**
     * Set default query item
     */
    protected ToolItem setDefaultItem;
    /**
     * Query history item
     */
    protected ToolItem historyItem;
    protected ToolItem clearItem;
    protected ToolItem queryEditorItem;
    /**
     * Run item
     */
    protected ToolItem runItem;
    /**
     * Save query item
     */
    protected ToolItem saveItem;
    /**
     * Clear query item
     */
    protected ToolItem clearQueryItem;
    /**
     * Open query in item
     */
    protected ToolItem openQueryInItem;
    /**
     * Visual query builder toggle
     */
    protected ToolItem visualQueryBuilderItem;
    /**
     * Whether auto-suggest is enabled
     */
    protected boolean autoSuggest;
    /**
     * Updates the state of the auto-suggest item
     */
    private Runnable autoSuggestStateUpdater;
    /**
     * Auto-suggest toggle
     */
    protected ToolItem autoSuggestItem;
    /**
     * Area that has the focus
     */
    public TabLevel focusArea = TabLevel.TOP_LEVEL_TAB;
    /**
     * Contains the last query executed against this view
     */
    private CollectionBookmark lastQuery = new CollectionBookmark(null);

    /**
     * whether the last query executed changed the previous projection.
     */
    private boolean projectionChanged = false;
    /**
     * Projection text kept while the projection editor does not exist. It seeds the editor when
     * the row expands and is refreshed from it on collapse.
     */
    private String projectionValue = "{}";
    /**
     * Sort text kept while collapsed, handled like projectionValue.
     */
    private String sortValue = "{}";
    /**
     * Labels for query fields
     */
    private Label projectionLabel;
    private Label sortLabel;
    /**
     * Buttons for query row
     */
    private ToolItem multiLineEditorItem;
    /**
     * Enabled only when there is a connection to a server of version 4.4 or later; see
     * updateQueryOptionsState.
     */
    private ToolItem queryOptionsItem;
    /**
     * Set from the preferences in buildQueryRow and updated by setQueryBuilderExpanded.
     * saveQueryState stores it under SHOW_QUERY_BUILDER.
     */
    boolean queryOptionsExpanded;
    /**
     * Its icon is swapped in setQueryBuilderExpanded to match queryOptionsExpanded.
     */
    private ToolItem expandItem;
    /**
     * Last page item.
     */
    private ToolItem lastPageItem;
    /**
     * Add/View/Edit/Update/Remove document
     */
    private ToolItem addDocumentItem;
    private ToolItem viewDocumentItem;
    private ToolItem editDocumentItem;
    private ToolItem updateItem;
    private ToolItem deleteItem;
    private ToolItem searchItem;
    private Label statusLabel;
    private Composite queryLabelComposite;
    private Composite optionsComposite;
    private Composite projectionComposite;
    private Composite sortComposite;
    private Composite skipComposite;
    private Composite limitComposite;
    private Bookmark activeBookmark;
    /**
     * Holds allowDiskUse and collation for the next run. openFindOptionsDialog replaces it only
     * when the dialog ends with OK.
     */
    private FindOptions findOptions = new FindOptions();
    /**
     * One listener instance is added to the documents of all three query editors.
     */
    private final IDocumentListener documentListener = new QueryChangeListener(this);

    /**
     * Sets up the tab model and binds the run-query shortcut in the global shortcut table. The
     * binding's condition limits it to the tab that is active in the connection picker of the
     * current active shell, so only that view runs when several views are open.
     */
    protected CollectionView(final Composite parent, final int style, final SortOrder sortOrder, final Connection2 connection, final ViewTabFolder selection) {
        super(parent, style, sortOrder, connection, Feature.COLLECTION_TAB);
        tabModel = new TabModel(this, selection);
        setConnectionSelection(selection);
        ShortcutBinding runQueryBinding = ShortcutRegistry.INSTANCE.getShortcutTable()
                .builderForShortcut(ActionId.COLLECTION_RUN_QUERY)
                .when(v -> {
                    ConnectionPicker picker = ConnectionPicker.forShell(Display.getCurrent().getActiveShell());
                    if (picker != null) {
                        return this.equals(picker.getTabFolder().getActiveTab());
                    }
                    return false;
                })
                .run(() -> {
                    ClearQueryListenerHolder.getInstance().notifyListeners();
                    showPage(pageSize, 0);
                    logBookmarkExecution();
                });
        // The shortcut table is a shared singleton, so the binding is removed when the view is
        // disposed, together with each holder's completion support that was created.
        addDisposeListener(event -> {
            ShortcutRegistry.INSTANCE.getShortcutTable().unbind(runQueryBinding);
            Stream.of(queryEditor, projectionEditor, sortEditor).forEach(
                holder -> {
                    if (holder.completions != null) {
                        holder.completions.dispose();
                    }
                });
        });
    }

    public ToolBar getQueryToolBar() {
        return queryToolBar;
    }

    /**
     * Called after programmatic changes such as applying a bookmark, pasting, resetting or
     * restoring the default query, and after edits typed into a focused editor.
     */
    protected abstract void onEditorChanged();

    /**
     * Does nothing until the view is ready. Each bookmark field goes through its setter, so a
     * collapsed options row stores the values in the *Value fields instead of widgets. The cast
     * requires a CollectionBookmark. The caret moves to the end of each live editor while that
     * editor's auto-suggest is switched off, and the skip and limit fields get the same caret
     * move.
     */
    protected void applyBookmark(final Bookmark bookmark, boolean selected) {
        if (!isReady()) {
            return;
        }
        CollectionBookmark collectionBookmark = (CollectionBookmark) bookmark;
        setQueryText(collectionBookmark.getQuery());
        setProjectionText(collectionBookmark.getProjection());
        setSortText(collectionBookmark.getSort());
        setLimit(collectionBookmark.getLimit());
        setSkip(collectionBookmark.getSkip());
        setAllowDiskUse(collectionBookmark.isAllowDiskUse());
        setCollation(QueryConverters.parseCollation(collectionBookmark.getCollationJson()));
        if (!SwtUtils.isEditorDisposed(queryEditor.getEditor())) {
            queryEditor.getEditor().setAutoSuggest(false);
            moveCaretToEnd(queryEditor.getEditor().getTextPanel().getTextWidget());
            queryEditor.getEditor().setAutoSuggest(true);
        }
        if (!SwtUtils.isEditorDisposed(projectionEditor.getEditor())) {
            projectionEditor.getEditor().setAutoSuggest(false);
            moveCaretToEnd(projectionEditor.getEditor().getTextPanel().getTextWidget());
            projectionEditor.getEditor().setAutoSuggest(true);
        }
        if (!SwtUtils.isEditorDisposed(sortEditor.getEditor())) {
            sortEditor.getEditor().setAutoSuggest(false);
            moveCaretToEnd(sortEditor.getEditor().getTextPanel().getTextWidget());
            sortEditor.getEditor().setAutoSuggest(true);
        }
        moveCaretToEnd(limitText);
        moveCaretToEnd(skipText);
        // Setting the current bookmark before firing the state change lets listeners see the new
        // bookmark together with the new text.
        setCurrentBookmark((CollectionBookmark) bookmark, selected);
        fireStateChanged();
    }

    /**
     * Focuses the query editor and applies the given bookmark.
     */
    private void applyBookmarkAndFocus(final CollectionBookmark bookmark) {
        queryEditor.getEditor().getTextPanel().getTextWidget().setFocus();
        applyBookmark((Bookmark) bookmark, true);
    }

    /**
     * set selection to the end of the text
     */
    private void moveCaretToEnd(StyledText text) {
        if (text != null) {
            text.setSelection(text.getText().length());
        }
    }

    /**
     * checkFeature gets the shell, unlike hasFeature in showHistoryWithFilter. The dialog opens in
     * history mode (true) with no filter.
     */
    public void openSavedQueries() {
        if (!FeatureFlags2.checkFeature(getShell(), Feature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }
        createBookmarkDialog(true, Optional.empty()).open();
    }

    /**
     * Opened by the down-arrow key in the query editors and number fields, with that field's text
     * as the filter. It uses hasFeature, so a missing feature simply returns.
     */
    public void showHistoryWithFilter(final String text) {
        if (!FeatureFlags2.hasFeature(Feature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }
        createBookmarkDialog(true, Optional.of(text)).open();
    }

    /**
     * The history flag selects the share mode. The first callback focuses the find editor, applies
     * the bookmark and calls onEditorChanged. The second applies the bookmark and stores it as the
     * default query. The third saves a new bookmark, but only for CollectionBookmark instances.
     */
    ChangeNotifier createBookmarkDialog(boolean history, Optional<String> filter) {
        return new ChangeNotifier(getShell(), ResourceLocation.COLLECTION_TAB,
                history ? ShareMode.HISTORY : ShareMode.BOOKMARK,
                filter, queryHistory,
                bookmarkStore,
                (BiConsumer<Bookmark, Boolean>) (bookmark, selected) -> {
                    queryEditor.getEditor().getTextPanel().getTextWidget().setFocus();
                    applyBookmark((Bookmark) bookmark, selected.booleanValue());
                    onEditorChanged();
                }, (BiConsumer<Bookmark, Boolean>) (bookmark, selected) -> {
                    applyBookmark((Bookmark) bookmark, selected.booleanValue());
                    saveDefaultQuery();
                },
                (BiConsumer<ShareOperation, Bookmark>) (operation, bookmark) -> {
                    if (bookmark instanceof CollectionBookmark) {
                        saveNewBookmark((CollectionBookmark) bookmark, false, operation);
                    }
        }
        );
    }

    @Override
    public TabModel getTabModel() {
        return tabModel;
    }
    @Override
    public SaveDialog getSaveDialog() {
        return saveDialog;
    }

    /**
     * With update set, the given bookmark is overwritten with the current inputs; otherwise the
     * inputs go through the save-as-new dialog.
     */
    public void saveChanges(final CollectionBookmark bookmark, boolean update) {
        if (update) {
            updateBookmark(bookmark, currentQueryState(), ShareOperation.QUERY_SAVE_UNSAVED_CHANGES);
        } else {
            saveNewBookmark(bookmark, false, ShareOperation.QUERY_SAVE_UNSAVED_CHANGES);
        }
    }

    /**
     * The changed bookmark takes the id, folder and name of the existing one, so the store treats
     * it as an edit of the same entry. Its scope is set to the current connection, database and
     * collection, and its timestamp is refreshed. The edit is logged for both outcomes before
     * success is checked.
     */
    private boolean updateBookmark(CollectionBookmark existingBookmark, CollectionBookmark changedBookmark, ShareOperation operation) {
        changedBookmark.setId(existingBookmark.getId());
        changedBookmark.setFolderId(existingBookmark.getFolderId());
        changedBookmark.setName(existingBookmark.getName());
        changedBookmark.setSessionContext(new QueryScope(getConnection().getConnectionInfo(), getDatabase(), getCollection()));
        changedBookmark.updateTimestamp();
        ShareResult result = bookmarkStore.saveEdited(existingBookmark, changedBookmark);
        AiHelperTelemetry.INSTANCE.logBookmarkEdited(ResourceLocation.COLLECTION_TAB, operation, result);
        // A save that failed is reported and leaves the tab's bookmark as it was.
        if (!result.isSaved()) {
            MessageBoxes.showError(getShell(), "Save Query", "The query could not be saved: " + result.getMessage());
            return false;
        }
        // The tab switches to the changed bookmark only after a successful save, so the success
        // toast and the tab state agree.
        setCurrentBookmark(changedBookmark, true);
        NotificationManager.INSTANCE.showToast(getShell(), NotificationStyle.INFO,
                changedBookmark.getDisplayName() + " has been successfully updated.");
        return result.isSaved();
    }

    /**
     * Opens the save dialog for a copy of the given bookmark.
     *
     * @return whether the bookmark was saved
     */
    private boolean saveNewBookmark(CollectionBookmark bookmark, boolean stored, ShareOperation operation) {
        // A new CollectionBookmark is built from the document form, so edits in the dialog do not
        // touch the caller's object. The stored flag is passed to the dialog, and
        // setCurrentBookmark runs when the dialog saves.
        CollectionBookmark copy = CollectionBookmark.fromDocument(bookmark.toDocument(), new AtomicBoolean());
        return BookmarkSaveDialog.open(getShell(), copy,
                stored, operation, ResourceLocation.COLLECTION_TAB,
                this::setCurrentBookmark, new QueryScope(getConnection().getConnectionInfo(), getDatabase(), getCollection()));
    }

    /**
     * The run, default-query and open-in popup menus belong to the shell, so each gets a dispose
     * listener tied to the view. The order of the add*Item calls fixes the tool bar order: run,
     * save items, set default, then open in. The toggle tool bar fills the row's second column.
     */
    protected void buildMainPanel(Composite left) {
        toolBarRow = new Composite(left, SWT.NONE);
        toolBarRow.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL)
                .grab(true, false).build());
        toolBarRow.setLayout(GridLayoutBuilder.builder().columns(2).equalWidth(false)
                .margins(8, 5)
                .spacing(10, 0).build());
        Menu runMenu = new Menu(getShell(), SWT.POP_UP);
        addDisposeListener(event -> runMenu.dispose());
        SwtUtils.registerMenu(left, runMenu);
        fillRunMenu(runMenu);
        Menu defaultQueryMenu = new Menu(getShell(), SWT.POP_UP);
        addDisposeListener(event -> defaultQueryMenu.dispose());
        SwtUtils.registerMenu(left, defaultQueryMenu);
        fillDefaultQueryMenu(defaultQueryMenu);
        final Menu operationsMenu = createOperationsMenu(left);
        Menu openInMenu = new Menu(getShell(), SWT.POP_UP);
        addDisposeListener(event -> openInMenu.dispose());
        SwtUtils.registerMenu(left, openInMenu);
        fillOpenInMenu(openInMenu);
        // WRAP: the items that do not fit show in the tool bar's overflow menu (given at least half its width).
        queryToolBar = ToolBarFactory.createToolBar(toolBarRow, SWT.WRAP);
        queryToolBar.setLayoutData(GridDataBuilder.defaultBuilder().grab(true,
                false).build());
        // Each dropdown item is handed its menu, which its listener shows when the arrow part is
        // clicked.
        addRunItem(runMenu);
        SwtUtils.addSeparator(queryToolBar, 4);
        addSaveItems(operationsMenu);
        SwtUtils.addSeparator(queryToolBar, 4);
        addSetDefaultItem(defaultQueryMenu);
        SwtUtils.addSeparator(queryToolBar, 4);
        addOpenQueryInItem(openInMenu);
        // toggle actions
        toggleToolBar = (ToolBar) ToolBarFactory.widgetFactory10.create(toolBarRow);
        toggleToolBar.setLayoutData(GridDataBuilder.defaultBuilder().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
        createAiHelperItem();
        addVisualBuilderItem();
        // A tool bar offered less than half its natural width gets all of it from SWT on GTK (past
        // the tab, over the toggles, no overflow menu): then the toggles go below the query tool bar.
        toolBarRow.addListener(SWT.Resize, event -> {
            org.eclipse.swt.layout.GridLayout rowLayout = (org.eclipse.swt.layout.GridLayout) toolBarRow.getLayout();
            // The query tool bar keeps its own column only if the width left beside the toggles is
            // at least half its natural width plus 40. For example, with a client width of 900,
            // toggles of 200 and a natural width of 1200, 700 is not below 640, so there are two
            // columns; at a width of 800, 600 is below 640, so there is one.
            int columns = toolBarRow.getClientArea().width - toggleToolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT).x
                    < queryToolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT).x / 2 + 40 ? 1 : 2;
            // A layout is requested only when the column count actually changes, not on every
            // resize.
            if (rowLayout.numColumns != columns) {
                rowLayout.numColumns = columns;
                toolBarRow.requestLayout();
            }
            // GTK moves the overflow arrow to the tool bar's new width only once the tool bar's style changes.
            runLater(() -> queryToolBar.setFont(queryToolBar.getFont()));
        });
    }
    /**
     * "find" is the default item. The findOne and count entries are ActionMenuItems styled by
     * applyStyle, and a separator closes the menu.
     */
    private void fillRunMenu(Menu menu) {
        final MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
        menuItem.setText("Run \"find(...)\"");
        menuItem.setImage(IconFactory.getImage(IconName.Run));
        menuItem.addSelectionListener(new RunFindListener(this));
        menu.setDefaultItem(menuItem);
        final ActionMenuItem actionMenuItem = new ActionMenuItem(menu, SWT.PUSH);
        actionMenuItem.setText("Run \"findOne(...)\"");
        actionMenuItem.applyStyle();
        actionMenuItem.addSelectionListener(new RunFindOneListener(this));
        final ActionMenuItem actionMenuItem1 = new ActionMenuItem(menu, SWT.PUSH);
        actionMenuItem1.setText("Run \"count(...)\"");
        actionMenuItem1.applyStyle();
        actionMenuItem1.addSelectionListener(new RunCountListener(this));
        new MenuItem(menu, SWT.SEPARATOR);
    }
    /**
     * The three entries set, clear and restore the per-collection default query through their
     * listeners.
     */
    private void fillDefaultQueryMenu(Menu menu) {
        final MenuItem menuItem = new MenuItem(menu, SWT.NONE);
        menuItem.setText("Set default query");
        menuItem.addSelectionListener(new SetDefaultQueryListener(this));
        final MenuItem menuItem1 = new MenuItem(menu, SWT.NONE);
        menuItem1.setText("Clear default query");
        menuItem1.addSelectionListener(new ClearDefaultQueryListener(this));
        final MenuItem menuItem2 = new MenuItem(menu, SWT.NONE);
        menuItem2.setText("Restore default query");
        menuItem2.addSelectionListener(new ResetDefaultQueryListener(this));
    }
    /**
     * Both entries pass the current query to another editor through their listeners.
     */
    private void fillOpenInMenu(Menu menu) {
        final MenuItem openAggregationEditor = new MenuItem(menu, SWT.NONE);
        openAggregationEditor.setText("Aggregation Editor");
        openAggregationEditor.setImage(IconFactory.getImage(IconName.Aggregation));
        openAggregationEditor.addSelectionListener(new AggregationEditorListener(this));
        final MenuItem openIntelliShellMenuItem = new MenuItem(menu, SWT.NONE);
        openIntelliShellMenuItem.setImage(IconFactory.getImage(IconName.IntelliShell));
        openIntelliShellMenuItem.setText("IntelliShell");
        openIntelliShellMenuItem.addSelectionListener(new IntelliShellListener(this));
    }

    @NotNull
    private Menu createOperationsMenu(final Composite composite) {
        final Menu menu = new Menu(getShell(), SWT.POP_UP);
        addDisposeListener(event -> menu.dispose());
        SwtUtils.registerMenu(composite, menu);
        menu.addMenuListener(new SaveMenuFillListener(this, menu));
        return menu;
    }

    /**
     * A dropdown tool item whose listener is handed the default-query menu.
     */
    private void addSetDefaultItem(final Menu menu) {
        setDefaultItem = new ToolItem(queryToolBar, SWT.DROP_DOWN);
        setDefaultItem.setImage(IconFactory.getImage(IconName.SetDefault));
        setDefaultItem.setText("Set default query");
        setDefaultItem.setToolTipText("Set default query");
        setDefaultItem.addSelectionListener(new SetDefaultDropDownListener(this,
                menu)
        );
    }

    /**
     * Tagged with a component id under the same data key as the query, projection, sort, skip and
     * limit boxes. Its tooltip gets the run-query shortcut as a suffix.
     */
    private void addRunItem(final Menu menu) {
        runItem = new ToolItem(queryToolBar, SWT.DROP_DOWN);
        runItem.setText("Run");
        runItem.setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_RUN_BUTTON");
        runItem.setImage(IconFactory.getImage(IconName.Run));
        ShortcutUtils.setToolTipWithSuffix(runItem, "Run Query", ActionId.COLLECTION_RUN_QUERY,
                "");
        runItem.addSelectionListener(new RunMenuListener(this, menu));
    }

    /**
     * Without the saved-queries feature visible, no bookmark, save or history items exist, and
     * saveItem and historyItem stay null.
     */
    private void addSaveItems(final Menu menu) {
        if (FeatureFlags2.isFeatureVisible(Feature.SAVED_QUERIES_AND_HISTORY)) {
            SwtUtils.addSeparator(queryToolBar, 4);
            new BookmarkToolItem(queryToolBar, bookmarkStore,
                    this::openSaveQueries, this::applyBookmarkAndFocus);
            saveItem = new ToolItem(queryToolBar, SWT.DROP_DOWN);
            saveItem.setText("Save query");
            saveItem.setImage(IconFactory.getImage(IconName.Save));
            ShortcutUtils.setToolTip(saveItem, "Save the current query", ActionId.MAIN_MENU_QUERY_SAVE_QUERY);
            saveItem.addSelectionListener(new SaveQueryListener(this, menu));
            SwtUtils.addSeparator(queryToolBar, 4);
            historyItem = new ToolItem(queryToolBar, SWT.PUSH);
            historyItem.setImage(IconFactory.getImage(IconName.History));
            historyItem.setText("Query history");
            historyItem.setToolTipText("Search query history");
            historyItem.addSelectionListener(new QueryHistoryListener(this));
        }
    }

    private void addOpenQueryInItem(final Menu menu) {
        openQueryInItem = new ToolItem(queryToolBar, SWT.DROP_DOWN);
        openQueryInItem.setImage(IconFactory.getImage(IconName.OpenQueryIn));
        openQueryInItem.setText("Open query in...");
        openQueryInItem.setToolTipText("Open query in...");
        openQueryInItem.addSelectionListener(new OpenQueryInListener(this, menu));
    }

    /**
     * A check item whose selection updateQueryBuilderLayout keeps in step with
     * visualQueryBuilderVisible.
     */
    private void addVisualBuilderItem() {
        visualQueryBuilderItem = new ToolItem(toggleToolBar, SWT.CHECK);
        visualQueryBuilderItem.setImage(IconFactory.getImage(IconName.VisualQueryBuilder));
        ShortcutUtils.setToolTip(visualQueryBuilderItem, "Toggle visual query builder", ActionId.MAIN_MENU_COLLECTION_TOGGLE_VQB);
        visualQueryBuilderItem.setText("Visual Query Builder");
        visualQueryBuilderItem.addSelectionListener(new VisualQueryBuilderToggleListener(this));
    }
    /**
     * Created only when the AI helper feature is visible and the view is an AiCapableTab. The icon
     * reflects the current setting, and the listener registered below keeps it current afterwards.
     */
    private void createAiHelperItem() {
        //if the feature flag is not enabled, hide the ai helper
        if (FeatureFlags2.isFeatureVisible(Feature.AI_HELPER) && this instanceof AiCapableTab) {
            aiHelperItem = new ToolItem(toggleToolBar, SWT.CHECK);
            aiHelperItem.setImage(AiSettings.getInstance().isAiHelperEnabled()
                ? IconFactory.getImage(IconName.AiHelper)
                : IconFactory.getImage(IconName.AiHelperDisabled));
            aiHelperItem.setText("AI Helper");
            aiHelperItem.addSelectionListener(new AiHelperToggleListener(this));
            configureAiHelperItem();
            registerAiHelperListener();
        }
    }
    /**
     * The listener is registered with this view as owner. It skips a disposed item and logs any
     * exception, so a failure does not escape the property-change callback.
     */
    private void registerAiHelperListener() {
        AiSettings.getInstance().listen("aiHelperEnabled", event -> {
            try {
                if (!SwtUtils.isDisposed(aiHelperItem)) {
                    aiHelperItem.setImage(getImage());
                }
            } catch (Exception e) {
                Logger.error("Exception during execution of property change listener of AISettingsStore");
                Logger.error(e);
            }
        }, this);
    }

    /**
     * The same icon choice as in createAiHelperItem, used when the setting changes.
     */
    private static Image getImage() {
        return AiSettings.getInstance().isAiHelperEnabled()
            ? IconFactory.getImage(IconName.AiHelper)
            : IconFactory.getImage(IconName.AiHelperDisabled);
    }
    /**
     * When the organization has disabled the helper, the item is greyed out and its tooltip says
     * why; otherwise it gets the toggle shortcut tooltip.
     */
    private void configureAiHelperItem() {
        if (Messages.isAiHelperDisabled()) {
            aiHelperItem.setEnabled(false);
            aiHelperItem.setToolTipText("AI Helper has been disabled in your organization.");
        } else {
            ShortcutUtils.setToolTip(aiHelperItem, "Toggle AI Helper",
                ActionId.MAIN_MENU_COLLECTION_TOGGLE_AI_HELPER);
        }
    }
    /**
     * The same dialog as openSavedQueries, opened in bookmark mode.
     */
    @Override
    public void openSaveQueries() {
        if (!FeatureFlags2.checkFeature(getShell(), Feature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }
        createBookmarkDialog(false, Optional.empty()).open();
    }

    @Override
    public boolean saveQuery() {
        if (!FeatureFlags2.checkFeature(getShell(), Feature.SAVED_QUERIES_AND_HISTORY)) {
            return false;
        }
        return saveBookmark(ShareOperation.QUERY_SAVE_BUTTON);
    }

    /**
     * Takes one snapshot and writes its query text back into the box, so the box shows the
     * trimmed, adapted text being saved. If the tab's bookmark is stored, the user chooses: cancel
     * saves nothing, save updates the stored entry, and any other answer creates a new one. An
     * unstored or absent bookmark always goes to the save-as-new dialog.
     */
    @Override
    public boolean saveBookmark(ShareOperation operation) {
        CollectionBookmark bookmarkToBeSaved = currentQueryState();
        queryTextBox.setText(bookmarkToBeSaved.getQuery());
        CollectionBookmark existingBookmark = (CollectionBookmark) tabModel.getBookmark();
        if (isStored(existingBookmark)) {
            boolean isSaved = true;
            switch (BookmarkUpdateDialog.ask(getShell(), existingBookmark.getTitle(),
                    CollectionBookmark.getTypeName())) {
                case CANCEL -> isSaved = false;
                case SAVE -> isSaved = updateBookmark(existingBookmark, bookmarkToBeSaved, operation);
                default -> isSaved = saveNewBookmark(bookmarkToBeSaved, false, operation);
            }
            return isSaved;
        } else {
            return saveNewBookmark(bookmarkToBeSaved, false, operation);
        }
    }

    /**
     * True if the bookmark is stored in the bookmark store.
     *
     * @param bookmark to be checked
     * @return false if the bookmark is not stored
     */
    public boolean isStored(CollectionBookmark bookmark) {
        return (bookmark != null) && bookmarkStore.isAllowed(bookmark.getId());
    }

    @Override
    public boolean saveQueryAs() {
        if (!FeatureFlags2.checkFeature(getShell(), Feature.SAVED_QUERIES_AND_HISTORY)) {
            return false;
        }
        CollectionBookmark bookmarkToBeSaved = currentQueryState();
        CollectionBookmark existingBookmark = (CollectionBookmark) tabModel.getBookmark();
        if (isStored(existingBookmark)) {
            bookmarkToBeSaved.setFolderId(existingBookmark.getFolderId());
            bookmarkToBeSaved.setName(existingBookmark.getName());
        }
        return saveNewBookmark(bookmarkToBeSaved,
                isStored(existingBookmark), ShareOperation.QUERY_SAVE_AS_BUTTON);
    }
    /**
     * Runs only when the tab has a bookmark, and records whether the inputs differed from it at
     * run time.
     */
    final void logBookmarkExecution() {
        CollectionBookmark bookmark = (CollectionBookmark) tabModel.getBookmark();
        if (bookmark != null) {
            AiHelperTelemetry.INSTANCE.logBookmarkExecuted(
                ResourceLocation.COLLECTION_TAB.getTabName(), !bookmark.isSameQuery(currentQueryState()));
        }
    }

    /**
     * If the pasted text contains only a valid query block, it applies it directly, otherwise parses the text and
     * applies the find query found in it.
     */
    private void pasteQuery() {
        if (!FeatureFlags2.checkFeature(getShell(), Feature.COLLECTION_TAB)) {
            return;
        }
        final Object contents = ClipboardUtils.getContents();
        if (!(contents instanceof String)) {
            return;
        }

        final String pastedText = (String) contents;
        try {
            applyPastedScript(pastedText);
        } catch (final Exception e) {
            new TextPreviewDialog(getShell(),
                    "Collection View Query Script Error",
                    "Failed to paste query\n\n" + e.getMessage(),
                    pastedText).open();
        }
        onEditorChanged();
    }

    /**
     * Applies the currently pasted script
     *
     * @param pastedText the pasted script
     * @throws ValidationException when the pasted text cannot be converted to a query
     */
    void applyPastedScript(final String pastedText) throws ValidationException {
        // Validation errors from the interpreter propagate as ValidationException, so pasteQuery
        // shows them. On success the text goes in unchanged.
        if (jsonBlockPattern.matcher(pastedText).matches()) {
            new ShellInterpreter().validate(pastedText, true);
            setQueryText(pastedText);
            return;
        }

        final ShellParser tree = ShellParser.parse(pastedText, false);
        final List<StatementInfo> statements = new ArrayList<>(tree.getStatements());
        // Syntax errors end here with a dialog instead of an exception, unless the shorthand path
        // handled the text.
        if (!tree.getErrors().isEmpty()) {
            if (applyFindShorthand(pastedText)) { //some valid queries are not parsable. Only .find shorthands are recognised.
                return;
            }
            new TextPreviewDialog(getShell(), "Collection View Query Script Error",
                    "Failed to paste query\n\nSyntax Error:\n" + String.join("\n", tree.getErrors().stream().map(SyntaxError::getMessage).toList()),
                    pastedText).open();
            return;
        }

        // Only the first find call is used and later statements are ignored. With no find call, or
        // when extractNamespace returns null, the inputs stay as they were.
        SingleOperandContext queryOperand = null;
        for (final StatementInfo statement : statements) {
            final SingleOperandContext operand = statement.getStatement();
            if (QueryExtractor.isFindCall(operand)) {
                queryOperand = operand;
                break;
            }
        }
        if (queryOperand != null) {
            NamespaceKey query = extractNamespace(queryOperand);
            if (query != null) {
                applyParsedQuery(query);
            }
        }
    }

    /**
     * Hook left empty here; subclasses override it to react to the builder being shown.
     */
    protected void onQueryBuilderShown() {
        // nothing
    }

    protected void onQueryBuilderHidden() {
        // nothing
    }

    /**
     * The user copied and pasted a find query in the style db.collection.find(QUERY)...
     *
     * This method extracts the json query inside of the find shorthand pattern.
     * If the extracted query is parsable it is inserted into the query box.
     * @param pastedText: a shorthand of find
     */
    private boolean applyFindShorthand(final String pastedText) {

        final String findClause = ".find(";
        if (!pastedText.contains(findClause)) {
            return false;
        }
        int startIndex = pastedText.indexOf(findClause) + findClause.length(); //start after ".find("
        int endIndex = pastedText.length() - 1; //ends in ')' for most cases
        Deque<Character> openingBracketStack = new LinkedList<>();
        while (pastedText.charAt(startIndex) != '{') {
            startIndex++;
        }

        if ('{' == pastedText.charAt(startIndex)) {
            openingBracketStack.addFirst(pastedText.charAt(startIndex));
        }

        // The emptiness check at the top of each pass sees the stack only after the closing brace
        // at i - 1 was popped, which is why endIndex lands one past that brace.
        for (int i = startIndex + 1; i < pastedText.length(); i++) {
            if (openingBracketStack.isEmpty() && i > startIndex) {
                endIndex = i;
                break;
            }

            char currentChar = pastedText.charAt(i);
            if (currentChar == '{') {
                openingBracketStack.addFirst(currentChar);
            } else if (!openingBracketStack.isEmpty() && openingBracketStack.peekFirst() == '{' && currentChar == '}') {
                openingBracketStack.removeFirst();
            }
        }

        final String query = pastedText.substring(startIndex, endIndex);
        ShellInterpreter interpreter = new ShellInterpreter();
        try {
            // The query text is swapped for its JSON form, using String.replace, which swaps every
            // occurrence. A rewritten script goes back through applyPastedScript; one the swap left
            // as it was would fail to parse the same way again, so it is not sent back.
            final String rewritten = pastedText.replace( //replaces the query part with its JSON form
                    query,
                    ShellValueConverter.convert(interpreter.evaluate(query, false, true).getSecond()).toJson());
            if (!rewritten.equals(pastedText)) {
                applyPastedScript(rewritten);
            }
            // Runs after the recursive call, so the box keeps the query as written, while the
            // recursion may already have set projection, sort, skip and limit from the rewritten
            // script.
            setQueryText(query);
            return true;
        } catch (ValidationException e) {
            if (e.getMessage().contains("Unrecognized / incorrect hashtag - ")) {
                new TextPreviewDialog(getShell(), "Collection View Query Script Error",
                        "Failed to recognize query\n\n " + e.getMessage(),
                        pastedText).open();
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the parsed query in the IntelliShell to the UI
     *
     * @param query the parsed query
     */
    private void applyParsedQuery(NamespaceKey query) {
        setQueryText(QueryTextBuilder.combine(query.getQueryText(), query.getQueryOptions()));
        if (query.hasProjection()) {
            setProjectionText(QueryConverters.toJson(query.getProjection()));
        }
        if (query.hasSort()) {
            setSortText(QueryConverters.toJson(query.getSort()));
        }
        setSkip(query.getSkip());
        setLimit(query.getLimit());
        setAllowDiskUse(query.isAllowDiskUse());
        setCollation(QueryConverters.parseCollation(query.getCollation()));
    }

    /**
     * Extracts a query from a single operand
     *
     * @param operand the single operand
     * @return a query or null
     */
    private NamespaceKey extractNamespace(final SingleOperandContext operand) {
        final ParseSupplier supplier = new QueryExtractor().createParser(operand);
        try {
            return (NamespaceKey) supplier.create();
        } catch (ValidationException e) {
            return null;
        }
    }

    /**
     * Creates the query row composite and all it's child controls.
     *
     * @param left Parent left composite
     */
    protected void createQueryRow(final Composite left) {
        queryRow = new Composite(left, SWT.NONE);
        queryRow.setLayoutData(GridDataBuilder.builder().align(SWT.FILL,
                SWT.FILL)
                .span(1, 1).grab(true, false).build());
        queryRow.setLayout(GridLayoutBuilder.builder().columns(4).equalWidth(false)
                .margins(8, 5)
                .spacing(2, 5).build());
        buildQueryRow();
        layout();
    }

    /**
     * Builds all the controls in the query row.
     */
    protected void buildQueryRow() {
        queryLabelComposite = new Composite(queryRow, SWT.NONE);
        queryLabelComposite.setLayout(GridLayouts.columns(2));
        new Label(queryLabelComposite, SWT.NONE).setText("Query");

        queryOptionsExpanded = AppPreferences.getInstance().isShowQueryOptions();
        final ToolBar toolBar = (ToolBar) ToolBarFactory.widgetFactory11.create(queryLabelComposite);
        toolBar.setLayoutData(GridDataBuilder.builder().align(SWT.FILL,
                SWT.CENTER).grab(false, false).build());
        expandItem = new ToolItem(toolBar, SWT.PUSH);
        expandItem.setImage(IconFactory.getImage(IconName.CollapseUp));
        expandItem.setToolTipText("Shows/Hides the projection, sort, skip, and limit options of the query");
        expandItem.addSelectionListener(new QueryOptionsToggleListener(this));

        Composite rightQueryRow = new Composite(queryRow, SWT.NONE);
        rightQueryRow.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).span(3, 1).grab(true, false).build());
        rightQueryRow.setLayout(GridLayouts.columns(2));

        autoSuggest = AppPreferences.getInstance().isAutoSuggest();

        // query editor
        queryEditor.setEditor(createEditor(rightQueryRow, "{}"));
        setupEditor(queryEditor);
        queryTextBox = new SaveStageListener(queryEditor.getEditor().getTextPanel().getTextWidget());
        queryTextBox.addModifyListener(queryChangeListener());
        queryEditor.getEditor().getTextPanel().getTextWidget().setData("@@_3T_COMPONENT_ID_@@",
                "COLLECTION_VIEW_QUERY_BOX");
        queryEditor.getEditor().getDocument().addDocumentListener(documentListener);
        queryEditor.getEditor().getTextPanel().getTextWidget().addFocusListener(new QueryFocusListener(this));
        // Forces Tab and Shift+Tab to move focus out of the editor instead of being handled inside
        // it.
        queryEditor.getEditor().getTextPanel().getTextWidget().addTraverseListener(event -> {
            if (event.detail == SWT.TRAVERSE_TAB_NEXT || event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
                event.doit = true;
            }
        });
        // Every edit marks the tab modified, but onEditorChanged runs only when the widget has the
        // focus, so text set by code does not trigger it a second time.
        queryTextBox.addModifyListener(event -> {
            onQueryTextModified();
            if (queryEditor.getEditor().getTextPanel().getTextWidget().isFocusControl()) {
                onEditorChanged();
            }
        });
        queryEditor.getEditor().getTextPanel().getTextWidget().setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, true).build());

        // auto-suggest and json editor
        final ToolBar utilityToolBar = (ToolBar) ToolBarFactory.widgetFactory10.create(rightQueryRow);
        utilityToolBar.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
        autoSuggestItem = new ToolItem(utilityToolBar, SWT.CHECK);
        autoSuggestItem.setImage(IconFactory.getImage(IconName.AutoSuggest));
        autoSuggestItem.setToolTipText("Auto-suggest hints as you type");
        // The returned updater copies autoSuggest into the check item. It runs once here for the
        // initial selection and again after each toggle or restore.
        autoSuggestStateUpdater = ToggleBinder.bind(autoSuggestItem, () -> autoSuggest);
        autoSuggestStateUpdater.run();
        autoSuggestItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> toggleAutoSuggest()));
        multiLineEditorItem = new ToolItem(utilityToolBar, SWT.PUSH);
        multiLineEditorItem.setImage(IconFactory.getImage(IconName.MultiLineEditor));
        multiLineEditorItem.setToolTipText("Open multi-line query editor");
        multiLineEditorItem.addSelectionListener(new MultiLineEditorListener(this));
        // run find with options
        queryOptionsItem = new ToolItem(utilityToolBar, SWT.PUSH);
        queryOptionsItem.setImage(IconFactory.getImage(IconName.FindQueryOptions));
        queryOptionsItem.setToolTipText("Query Options (available only for servers 4.4 and higher)");
        queryOptionsItem.addSelectionListener(new QueryOptionsListener(this));
        // Run after the item exists because the method returns early for a missing or disposed
        // item.
        updateQueryOptionsState();
        // clear query
        SwtUtils.addSeparator(utilityToolBar, 10);
        clearQueryItem = new ToolItem(utilityToolBar, SWT.PUSH);
        clearQueryItem.setImage(IconFactory.getImage(IconName.Broom));
        clearQueryItem.setToolTipText("Clear query");
        clearQueryItem.addSelectionListener(new ClearQueryListener(this));
    }

    /**
     * Marks the tab model as modified and updates the tab state.
     */
    private void onQueryTextModified() {
        tabModel.markModified();
        fireStateChanged();
    }

    /**
     * A view without a connection disables the item; otherwise the server version decides.
     * onConnectionChanged calls this again.
     */
    private void updateQueryOptionsState() {
        if (SwtUtils.isDisposed(queryOptionsItem)) {
            return;
        }
        final Connection2 connection = getConnection();
        if (connection == null) {
            queryOptionsItem.setEnabled(false);
        } else {
            queryOptionsItem.setEnabled(connection.isAtLeast(ServerVersion.of(4, 4)));
        }
    }

    /**
     * Creates the context menu for the given editor
     *
     * @param editor to create the menu for
     */
    private Menu createEditorMenu(final StyledText editor) {
        final ShortcutTable shortcuts = new ShortcutTable();
        final Menu menu = new Menu(getShell(), SWT.POP_UP);
        SwtUtils.registerMenu(getParent(), menu);

        final FindAction findAction = new FindAction(editor);
        final ActionMenuItem findItem = new ActionMenuItem(menu, SWT.PUSH);
        addMenuEntry(findAction, findItem, shortcuts, true);

        final CopyQueryAction copyAction = new CopyQueryAction(this::copyQuery);
        final ActionMenuItem copyItem = new ActionMenuItem(menu, SWT.PUSH);
        addMenuEntry(copyAction, copyItem, shortcuts, true);

        final ReplaceAction replaceAction = new ReplaceAction(editor);
        ActionMenuItem replaceItem = new ActionMenuItem(menu, SWT.PUSH);
        addMenuEntry(replaceAction, replaceItem, shortcuts, true);

        final PasteQueryAction pasteAction = new PasteQueryAction(this::pasteQuery);
        final ActionMenuItem pasteItem = new ActionMenuItem(menu, SWT.PUSH);
        addMenuEntry(pasteAction, pasteItem, shortcuts, true);

        final ClearAction clearAction = new ClearAction(editor);
        final ActionMenuItem clearItem = new ActionMenuItem(menu, SWT.PUSH);
        addMenuEntry(clearAction, clearItem, shortcuts, true);

        final EditAction editAction = new EditAction(editor);
        final ActionMenuItem editItem = new ActionMenuItem(menu, SWT.PUSH);
        addMenuEntry(editAction, editItem, shortcuts, true);

        final ExecuteAction executeAction = new ExecuteAction(editor);
        final ActionMenuItem runItem = new ActionMenuItem(menu, SWT.PUSH);
        addMenuEntry(executeAction, runItem, shortcuts, false);

        final ToggleAction toggleAction = new ToggleAction(editor);
        final ActionMenuItem toggleItem = new ActionMenuItem(menu, SWT.PUSH);
        addMenuEntry(toggleAction, toggleItem, shortcuts, false);

        menu.addMenuListener(new QueryMenuStateListener(this,
                replaceItem,
                findItem,
                editor,
                clearItem,
                runItem,
                toggleItem,
                editItem
        ));

        ShortcutHandler.install(editor, shortcuts);
        return menu;
    }

    /**
     * The icon is optional. A click goes through MenuSelectListener, and when addShortcutBinding
     * is set, the key runs action.execute directly.
     */
    private void addMenuEntry(final ActionBase action, final ActionMenuItem menuItem,
                              final ShortcutTable shortcuts, boolean addShortcutBinding) {
        menuItem.setText(action.getDescription());
        if (action.getIcon() != null) {
            menuItem.setImage(IconFactory.getImage(action.getIcon()));
        }
        menuItem.addSelectionListener(new MenuSelectListener(this, action));
        if (addShortcutBinding) {
            shortcuts.builderForShortcut(action.getShortcut())
                    .run(() -> action.execute());
        }
        ShortcutUtils.bindAccelerator(menuItem, action.getShortcut(), shortcuts);
    }

    /**
     * Skip and limit of 0 become empty fields through their setters, and the collation is cleared.
     * Focus returns to the find editor before onEditorChanged fires.
     */
    final void resetQuery() {
        setQueryText("{}");
        setProjectionText("{}");
        setSortText("{}");
        setLimit(0);
        setSkip(0);
        setAllowDiskUse(false);
        setCollation((Collation) null);
        queryEditor.getEditor().getTextPanel().getTextWidget().setFocus();
        onEditorChanged();
    }

    /**
     * Shows or hides the projection/sort/skip/limit label querybox
     *
     * @param expanded if true, show the projection/sort/skip/limit label querybox
     */
    public void setQueryBuilderExpanded(final boolean expanded) {
        queryOptionsExpanded = expanded;
        if (queryOptionsExpanded) {
            expandItem.setImage(IconFactory.getImage(IconName.ExpandDown));
        } else {
            expandItem.setImage(IconFactory.getImage(IconName.CollapseUp));
        }
        if (expanded && SwtUtils.isEditorDisposed(projectionEditor.getEditor())) {
            // add options row
            optionsComposite = new Composite(queryRow, SWT.NONE);
            optionsComposite.setLayout(GridLayoutBuilder.compactBuilder().columns(2).equalWidth(true).extendedMargins(0, 0, 2, 3).spacing(10, 7).build());
            optionsComposite.setLayoutData(GridDataBuilder.defaultBuilder().span(4, 1).grab(true, false).build());
            // add projection and label
            projectionComposite = new Composite(optionsComposite, SWT.NONE);
            projectionComposite.setLayout(GridLayoutBuilder.compactBuilder().columns(2).spacing(0, 0).build());
            projectionComposite.setLayoutData(GridDataBuilder.defaultBuilder().grab(true, false).build());
            projectionLabel = new Label(projectionComposite, SWT.NONE);
            projectionLabel.setText("Projection");
            projectionLabel.setLayoutData(GridDataBuilder.defaultBuilder().align(SWT.FILL, SWT.CENTER).hint(queryLabelComposite.getSize().x + 2, -1).build());
            // create projection box
            projectionEditor.setEditor(createEditor(projectionComposite, projectionValue));
            setupEditor(projectionEditor);
            projectionEditor.getEditor().getTextPanel().getTextWidget().setData("@@_3T_COMPONENT_ID_@@",
                    "COLLECTION_VIEW_PROJECTION_BOX");
            projectionEditor.getEditor().getTextPanel().getTextWidget().setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
            projectionEditor.getEditor().getDocument().addDocumentListener(documentListener);
            projectionEditor.getEditor().getTextPanel().getTextWidget().addFocusListener(new ProjectionFocusListener(this));
            // As with the find editor, onEditorChanged fires only for edits made while the widget
            // has the focus.
            projectionEditor.getEditor().getTextPanel().getTextWidget().addModifyListener(event -> {
                onQueryTextModified();
                if (projectionEditor.getEditor().getTextPanel().getTextWidget().isFocusControl()) {
                    onEditorChanged();
                }
            });
            projectionEditor.getEditor().getTextPanel().getTextWidget().addTraverseListener(event -> {
                if (event.detail == SWT.TRAVERSE_TAB_NEXT || event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
                    event.doit = true;
                }
            });
            // add sort box
            sortComposite = new Composite(optionsComposite, SWT.NONE);
            sortComposite.setLayout(GridLayoutBuilder.compactBuilder().columns(3).build());
            sortComposite.setLayoutData(GridDataBuilder.defaultBuilder().grab(true, false).build());
            sortLabel = new Label(sortComposite, SWT.NONE);
            sortLabel.setText("Sort");
            // Seeded from sortValue, mirroring the projection editor.
            sortEditor.setEditor(createEditor(sortComposite, sortValue));
            setupEditor(sortEditor);
            sortEditor.getEditor().getTextPanel().getTextWidget().setData("@@_3T_COMPONENT_ID_@@",
                    "COLLECTION_VIEW_SORT_BOX");
            sortEditor.getEditor().getTextPanel().getTextWidget().setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
            sortEditor.getEditor().getDocument().addDocumentListener(documentListener);
            sortEditor.getEditor().getTextPanel().getTextWidget().addFocusListener(new SortFocusListener(this));
            sortEditor.getEditor().getTextPanel().getTextWidget().addModifyListener(event -> {
                onQueryTextModified();
                if (sortEditor.getEditor().getTextPanel().getTextWidget().isFocusControl()) {
                    onEditorChanged();
                }
            });
            sortEditor.getEditor().getTextPanel().getTextWidget().addTraverseListener(event -> {
                if (event.detail == SWT.TRAVERSE_TAB_NEXT || event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
                    event.doit = true;
                }
            });
            // add sort toolbar
            final ToolBar sortToolBar = (ToolBar) ToolBarFactory.widgetFactory10.create(sortComposite);
            sortToolBar.setLayoutData(GridDataBuilder.builder().align(
                    SWT.FILL,
                    SWT.CENTER)
                    .grab(false, false).build());
            // MOD1 is Ctrl, or Command on macOS; with the refresh key it refreshes the view while
            // the sort tool bar has the focus.
            ShortcutTable sortShortcuts = new ShortcutTable();
            sortShortcuts.forCondition((keyCode, stateMask) ->
                    SwtUtils.isRefreshKey(keyCode) &&
                            ShortcutUtils.hasModifier(SWT.MOD1, stateMask)
            ).run(this::refresh);
            sortToolBar.addKeyListener(ShortcutHandler.asKeyListener(sortShortcuts));
                final ToolItem moveUpItem = new ToolItem(sortToolBar, SWT.PUSH);
            moveUpItem.setImage(IconFactory.getImage(IconName.MoveUp));
            moveUpItem.setToolTipText("Set sort to {_id: 1} and run query");
            moveUpItem.addSelectionListener(new SortAscendingListener(this)
            );

            final ToolItem moveDownItem = new ToolItem(sortToolBar, SWT.PUSH);
            moveDownItem.setImage(IconFactory.getImage(IconName.MoveDown));
            moveDownItem.setToolTipText("Set sort to {_id: -1} and run query");
            moveDownItem.addSelectionListener(new SortDescendingListener(this)
            );

            skipComposite = new Composite(optionsComposite, SWT.NONE);
            skipComposite.setLayout(GridLayoutBuilder.compactBuilder().columns(2).spacing(0, 0).build());
            skipComposite.setLayoutData(GridDataBuilder.defaultBuilder().grab(true, false).build());
            // create query skip-label
            skipLabel = new Label(skipComposite, SWT.NONE);
            skipLabel.setText("Skip");
            skipLabel.setLayoutData(GridDataBuilder.defaultBuilder().align(SWT.FILL, SWT.CENTER).hint(queryLabelComposite.getSize().x + 2, -1).build());
            skipLabel.setToolTipText("Skip this number of documents");
            // Seeded from skipValue. NumericVerifyListener filters the typed input, and the first
            // modify listener only fires a state change while the second also marks the tab
            // modified.
            skipText = createNumberField(skipComposite, skipValue);
            skipText.addModifyListener(queryChangeListener());
            skipText.setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_SKIP_BOX");
            skipText.setLayoutData(GridDataBuilder.defaultBuilder().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
            skipText.setToolTipText("Skip this number of documents");
            // The field keeps the focus; the tab is the traversal target, as for the query editors.
            skipText.addFocusListener(FocusListener.focusGainedAdapter(event -> {
                focusArea = TabLevel.TOP_LEVEL_TAB;
            }));
            skipText.addVerifyListener(new NumericVerifyListener());
            skipText.addModifyListener(event -> onQueryTextModified());
            skipText.addTraverseListener(event -> {
                if (event.detail == SWT.TRAVERSE_TAB_NEXT || event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
                    event.doit = true;
                }
            });

            limitComposite = new Composite(optionsComposite, SWT.NONE);
            limitComposite.setLayout(GridLayoutBuilder.compactBuilder().columns(2).build());
            limitComposite.setLayoutData(GridDataBuilder.defaultBuilder().grab(true, false).build());
            // create query limit-label
            limitLabel = new Label(limitComposite, SWT.NONE);
            limitLabel.setText("Limit");
            limitLabel.setLayoutData(GridDataBuilder.defaultBuilder().align(SWT.FILL, SWT.CENTER).build());
            limitLabel.setToolTipText("Number of documents to display");
            // Built like the skip field, seeded from limitValue.
            limitText = createNumberField(limitComposite, limitValue);
            limitText.addModifyListener(queryChangeListener());
            limitText.setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_LIMIT_BOX");
            limitText.setLayoutData(GridDataBuilder.defaultBuilder().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
            limitText.setToolTipText("Maximum number of documents to retrieve");
            limitText.addFocusListener(FocusListener.focusGainedAdapter(event -> {
                focusArea = TabLevel.TOP_LEVEL_TAB;
            }));
            limitText.addVerifyListener(new NumericVerifyListener());
            limitText.addModifyListener(event -> onQueryTextModified());
            limitText.addTraverseListener(event -> {
                if (event.detail == SWT.TRAVERSE_TAB_NEXT || event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
                    event.doit = true;
                }
            });
            // The layout runs first so limitLabel has a size that the sort label's width hint can
            // copy.
            layout();
            sortLabel.setLayoutData(GridDataBuilder.defaultBuilder().align(SWT.FILL, SWT.CENTER).hint(limitLabel.getSize().x, -1).build());
        } else if (!expanded) {
            if (projectionLabel != null) {
                projectionLabel.dispose();
                projectionLabel = null;
            }
            if (!SwtUtils.isEditorDisposed(projectionEditor.getEditor())) {
                projectionValue = projectionEditor.getEditor().getTextPanel().getTextWidget().getText();
                projectionEditor.getEditor().getTextPanel().getTextWidget().dispose();
                projectionEditor.setEditor(null);
            }
            if (sortLabel != null) {
                sortLabel.dispose();
                sortLabel = null;
            }
            if (!SwtUtils.isEditorDisposed(sortEditor.getEditor())) {
                sortValue = sortEditor.getEditor().getTextPanel().getTextWidget().getText();
                sortEditor.getEditor().dispose();
                sortEditor.setEditor(null);
            }

            if (skipLabel != null) {
                skipLabel.dispose();
                skipLabel = null;
            }

            if (skipText != null) {
                skipValue = skipText.getText();
                skipText.dispose();
                skipText = null;
            }

            if (limitLabel != null) {
                limitLabel.dispose();
                limitLabel = null;
            }

            if (limitText != null) {
                limitValue = limitText.getText();
                limitText.dispose();
                limitText = null;
            }

            if (projectionComposite != null) {
                projectionComposite.dispose();
                projectionComposite = null;
            }

            if (sortComposite != null) {
                sortComposite.dispose();
                sortComposite = null;
            }

            if (skipComposite != null) {
                skipComposite.dispose();
                skipComposite = null;
            }
            if (limitComposite != null) {
                limitComposite.dispose();
                limitComposite = null;
            }

            if (optionsComposite != null) {
                optionsComposite.dispose();
                optionsComposite = null;
            }

            // Only the collapse path fires here; the new widgets on the expand path fire through
            // their own modify listeners.
            fireStateChanged();
        }
        layout(true, true);
        if (projectionLabel != null) {
            projectionLabel.computeSize(queryLabelComposite.getSize().x, queryLabelComposite.getSize().y);
        }
        if (skipLabel != null) {
            skipLabel.computeSize(queryLabelComposite.getSize().x, queryLabelComposite.getSize().y);
        }
    }

    @java.lang.Override
    protected void buildResultsArea(final Composite left) {
        super.buildResultsArea(left);
        buildDocumentToolBar();
        applyDisplaySettings(AppPreferences.getInstance().getDefaultResultView());
    }
    @java.lang.Override
    protected void buildResultToolBar() {
        // reload
        final ToolItem tiReload = new ToolItem(resultToolBar, SWT.PUSH);
        tiReload.setImage(IconFactory.getImage(IconName.Refresh));
        tiReload.setToolTipText("Refresh");
        tiReload.addSelectionListener(new ReloadPageListener(this));
        // add separator
        resultToolBarSeparators.add(SwtUtils.addSeparator(resultToolBar, 8));
        super.buildResultToolBar();
        // add separator
        resultToolBarSeparators.add(SwtUtils.addSeparator(resultToolBar, 4));
        lastPageItem = new ToolItem(resultToolBar, SWT.PUSH);
        lastPageItem.setImage(IconFactory.getImage(IconName.LastPage));
        lastPageItem.setToolTipText("Show last page of results");
        lastPageItem.addSelectionListener(new ShowLastPageListener(this));
        lastPageItem.setEnabled(false);
    }
    @Override
    public void setControlsEnabled(boolean enable) {
        super.setControlsEnabled(enable);
        // enable or disable the query inputs
        if (!SwtUtils.isEditorDisposed(queryEditor.getEditor())) {
            queryEditor.getEditor().getTextPanel().getTextWidget().setEditable(enable);
        }
        if (!SwtUtils.isEditorDisposed(projectionEditor.getEditor())) {
            projectionEditor.getEditor().getTextPanel().getTextWidget().setEditable(enable);
        }
        if (!SwtUtils.isEditorDisposed(sortEditor.getEditor())) {
            sortEditor.getEditor().getTextPanel().getTextWidget().setEditable(enable);
        }
        if (!SwtUtils.isDisposed(skipText)) {
            skipText.setEditable(enable);
        }
        if (!SwtUtils.isDisposed(limitText)) {
            limitText.setEditable(enable);
        }

        if (!SwtUtils.isDisposed(runItem)) {
            runItem.setEnabled(enable);
        }
        if (!SwtUtils.isDisposed(multiLineEditorItem)) {
            multiLineEditorItem.setEnabled(enable);
        }
        if (!SwtUtils.isDisposed(lastPageItem)) {
            lastPageItem.setEnabled(enable && !isLastPage());
        }
        if (this instanceof CollectionTab) {
            ((CollectionTab) this).setToolsEnabled(enable);
        }
        if (this instanceof ViewTab) {
            ((ViewTab) this).setToolsEnabled(enable);
        }
        runItem.getParent().redraw();
    }

    @java.lang.Override
    public void showPage(final int count, final int offset) {
        runQuery(count, offset, true);
    }

    @java.lang.Override
    protected boolean supportsQueryBuilder() {
        return true;
    }

    @java.lang.Override
    public QueryTask createReloadTask(final boolean isDocument,
                             ProgressListener listener) throws Exception {
        if (isDocument) {
            return taskFactory.createQueryTask(getConnection(), databaseName, collectionName,
                    getQueryTextForRun(), getSkip(),
                    getLimit(), this, listener);
        } else {
            return taskFactory.createTask(getLastQuery(), this, listener);
        }
    }

    @java.lang.Override
    public void onResultsLoaded() {
        super.onResultsLoaded();
        if (!SwtUtils.isDisposed(lastPageItem)) {
            lastPageItem.setEnabled(!isLastPage());
        }
        if (!SwtUtils.isDisposed(addDocumentItem)) {
            addDocumentItem.setEnabled(true);
        }
        if (!SwtUtils.isDisposed(viewDocumentItem)) {
            viewDocumentItem.setEnabled(true);
        }
        if (!SwtUtils.isDisposed(editDocumentItem)) {
            editDocumentItem.setEnabled(true);
        }
        if (!SwtUtils.isDisposed(updateItem)) {
            updateItem.setEnabled(true);
        }
        if (!SwtUtils.isDisposed(deleteItem)) {
            deleteItem.setEnabled(true);
        }
        if (!SwtUtils.isDisposed(searchItem)) {
            // search depends on the active result view
            if (resultsView.isTreeView()) {
                searchItem.setEnabled(FeatureFlags2.hasFeature(Feature.TREE_VIEW_SEARCH));
            } else if (resultsView.isTableView()) {
                searchItem.setEnabled(FeatureFlags2.hasFeature(Feature.TABLE_VIEW_SEARCH));
            } else {
                searchItem.setEnabled(true);
            }
        }

        if (!SwtUtils.isDisposed(statusBar)) {
            updateStatus(getStatusText());
        }
    }

    @java.lang.Override
    public void onQueryFailed(final String sql, final Throwable exception) {
        SwtUtils.asyncExec(() -> {
            queuedOperations.clear();
            super.onQueryFailed(sql, exception);
        });
    }

    @java.lang.Override
    public void onQueryCompleted() {
        SwtUtils.asyncExec(() -> {
            super.onQueryCompleted();
            if (!queuedOperations.isEmpty()) {
                Logger.debug("Running queued operation");
                queuedOperations.remove(0).run();
            }
        });
    }

    @java.lang.Override
    public String getQueryTextForRun() {
        return !SwtUtils.isEditorDisposed(queryEditor.getEditor()) ?
                adaptQuery(
                        queryEditor.getEditor().getTextPanel().getTextWidget().getText().trim()
                ) : "{}";
    }
    @java.lang.Override
    protected String getQueryTextForRunInternal() {
        return queryTextBox != null ?
                queryTextBox.getTransformedText(this::adaptQuery).trim() : "{}";
    }

    @java.lang.Override
    public int getLimit() {
        return NumberUtils.toInt(
                limitText == null ? limitValue : limitText.getText(), 0);
    }

    @java.lang.Override
    public int getSkip() {
        return NumberUtils.toInt(
                skipText == null ? skipValue : skipText.getText(), 0);
    }

    @java.lang.Override
    protected void handleException(final Exception e) {
        if (e instanceof ValidationException) {
            reportParseError((ValidationException) e);
        } else {
            super.handleException(e);
        }
    }

    /**
     * Toggles the auto suggest feature
     */
    private void toggleAutoSuggest() {
        autoSuggest = !autoSuggest;
        AppPreferences.getInstance().setAutoSuggest(autoSuggest);
        applyAutoSuggest(autoSuggest);
        autoSuggestStateUpdater.run();
        fireStateChanged();
    }

    /**
     * Applies the auto suggest setting to the editors
     *
     * @param autoSuggest whether auto suggest is enabled
     */
    private void applyAutoSuggest(boolean autoSuggest) {

        if (queryEditor != null && !SwtUtils.isEditorDisposed(queryEditor.getEditor())) {
            queryEditor.setAutoSuggest(autoSuggest);
        }
        if (sortEditor != null && !SwtUtils.isEditorDisposed(sortEditor.getEditor())) {
            sortEditor.setAutoSuggest(autoSuggest);
        }
        if (projectionEditor != null && !SwtUtils.isEditorDisposed(projectionEditor.getEditor())) {
            projectionEditor.setAutoSuggest(autoSuggest);
        }
    }

    @java.lang.Override
    public void updateQueryBuilderLayout() {
        // update query builder state
        if (!SwtUtils.isDisposed(visualQueryBuilderItem)) {
            visualQueryBuilderItem.setSelection(visualQueryBuilderVisible);
            toolBarRow.layout(true, true);
        }
        // update query row
        if (!SwtUtils.isDisposed(queryRow)) {
            queryRow.layout(true, true);
        }
        fireStateChanged();
    }
    /**
     * Outside append mode the page containing the last cached row is reloaded. For example, with
     * lastIndex 137 and pageSize 50, 137 / 50 * 50 = 100, so rows 100 to 149 reload, and Math.max
     * keeps the offset at or above 0. In append mode the query reruns with offset -1, which
     * runQuery passes unchanged to the find task.
     */
    final void refreshCurrentPage() {
        if (!isAppendMode()) {
            // reload current page (docs with offset + current page size)
            reloadRange(
                Math.max(0, pageCache.getLastIndex() / pageSize * pageSize),
                pageSize
            );
        } else {    // reload all query results up to the current rowIndex
            showPage(pageSize, -1);
        }
    }

    @java.lang.Override
    public void focusResults() {
        super.focusResults();
        focusArea = TabLevel.RESULTS_TAB;
    }

    @java.lang.Override
    public void showResult(final QueryResult result,
                                   final boolean useCache) {
        if (isDisposed()) {
            return;
        }
        if (result.belongsTo(getRunId())) {
            super.showResult(result, useCache);
            if (projectionChanged) {
                resetColumns();
            }
            currentResult = result;
        } else {
            Logger.debug("Discarding cancelled result for " + result);
        }
    }

    /**
     * Creates the document toolbar including all it's child controls.
     */
    protected void buildDocumentToolBar() {
        // document buttons: add, view, edit, search, update and delete
        documentBar.setLayout(GridLayouts.columns(3));
        SwtUtils.addSpacer(documentBar, GridDataBuilder.defaultBuilder().hint(8, 16).align(SWT.FILL,
                SWT.CENTER).grab(false, false).build());
        final ToolBar toolBar = (ToolBar) ToolBarFactory.widgetFactory11.create(documentBar);
        toolBar.setLayoutData(GridDataBuilder.builder().align(SWT.FILL,
                SWT.CENTER).grab(false, false).build());
        addViewItems(toolBar);
        // add document
        addDocumentItem = new ToolItem(toolBar, SWT.PUSH);
        addDocumentItem.setImage(IconFactory.getImage(IconName.DocumentAdd));
        ShortcutUtils.setToolTip(addDocumentItem, "Add Document", ActionId.MAIN_MENU_COLLECTION_INSERT_DOCUMENT);
        addDocumentItem.addSelectionListener(new AddDocumentListener(this));
        addDocumentItem.setEnabled(false);

        // view document
        viewDocumentItem = new ToolItem(toolBar, SWT.PUSH);
        viewDocumentItem.setImage(IconFactory.getImage(IconName.DocumentView));
        ShortcutUtils.setToolTip(viewDocumentItem, "View Document", ActionId.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT);
        viewDocumentItem.addSelectionListener(new ViewDocumentListener(this));
        viewDocumentItem.setEnabled(false);

        // edit document
        editDocumentItem = new ToolItem(toolBar, SWT.PUSH);
        editDocumentItem.setImage(IconFactory.getImage(IconName.DocumentEdit));
        ShortcutUtils.setToolTip(editDocumentItem, "Edit Document", ActionId.MAIN_MENU_DOCUMENT_EDIT_DOCUMENT);
        editDocumentItem.addSelectionListener(new EditDocumentListener(this));
        editDocumentItem.setEnabled(false);

        //search document
        searchItem = createSearchItem(toolBar);

        // update document
        updateItem = new ToolItem(toolBar, SWT.PUSH);
        updateItem.setImage(IconFactory.getImage(IconName.ShowUpdateDialog));
        ShortcutUtils.setToolTip(updateItem, "Show update dialog", ActionId.MAIN_MENU_COLLECTION_UPDATE_DIALOG);
        updateItem.addSelectionListener(new UpdateDialogListener(this));
        updateItem.setEnabled(false);

        // delete document
        deleteItem = new ToolItem(toolBar, SWT.PUSH);
        deleteItem.setImage(IconFactory.getImage(IconName.ShowRemoveDialog));
        ShortcutUtils.setToolTip(deleteItem, "Show delete dialog", ActionId.MAIN_MENU_COLLECTION_REMOVE_DIALOG);
        deleteItem.addSelectionListener(new DeleteDocumentListener(this));
        deleteItem.setEnabled(false);

        SwtUtils.addSpacer(documentBar, GridDataBuilder.defaultBuilder().hint(8, 16).align(SWT.FILL,
                SWT.CENTER).grab(false, false).build());
        registerDocumentItems(addDocumentItem, deleteItem, editDocumentItem, updateItem);
    }

    /**
     * Cancelling the dialog leaves the current options untouched.
     */
    final void openFindOptionsDialog() {
        final FindOptionsDialog dialog = new FindOptionsDialog(getShell(), findOptions);
        if (Window.OK == dialog.open()) {
            findOptions = dialog.getFindOptions();
            fireStateChanged();
        }
    }

    /**
     * The dialog starts from the internal query text. OK writes the edited text into the box and
     * runs from offset 0.
     */
    final void openQueryJsonEditor() {
        final JsonEditorDialog dialog = new JsonEditorDialog(getShell(), SWT.NONE, SWT.NONE,
                new ShellContext(getConnection(), databaseName, collectionName), autoSuggest);
        dialog.setDialogTitle("Query JSON Editor");
        dialog.setOkText("Run");
        dialog.setInitialText(getQueryTextForRunInternal());
        if (dialog.open() == Window.OK) {
            final String text = dialog.getResult();
            queryTextBox.setText(text);
            showPage(pageSize, 0);
            onEditorChanged();
        }
    }

    /**
     * dispatch picks one of three handlers depending on which input failed: find, projection or
     * sort. A collapsed projection or sort editor gives a null widget, so only the error box
     * appears. Otherwise the widget takes the focus and the caret moves to the error offset when
     * it is 0 or more.
     */
    protected void reportParseError(final ValidationException exception) {
        final ProgressListener errorHandler =
                (thr, msg, widget) -> {
                    ValidationException cause = (ValidationException) thr;
                    MessageBoxes.showError(getShell(), "Parse Error", exception);
                    if (widget instanceof StyledText) {
                        final StyledText text = (StyledText) widget;
                        text.setFocus();
                        if (cause.getErrorOffset() >= 0) {
                            text.setSelection(cause.getErrorOffset());
                        }
                    }
                };

        exception.dispatch(e -> errorHandler.accept(e, INVALID_INPUT_FIND_QUERY,
                        queryEditor.getEditor().getTextPanel().getTextWidget()),
                e -> {
                    if (SwtUtils.isEditorDisposed(projectionEditor.getEditor())) {
                        errorHandler.accept(e, INVALID_INPUT_PROJECTION, null);
                    } else {
                        errorHandler.accept(e, INVALID_INPUT_PROJECTION,
                                projectionEditor.getEditor().getTextPanel().getTextWidget());
                    }
                },
                e -> {
                    if (SwtUtils.isEditorDisposed(sortEditor.getEditor())) {
                        errorHandler.accept(e, INVALID_INPUT_SORT_OPTIONS, null);
                    } else {
                        errorHandler.accept(e, INVALID_INPUT_SORT_OPTIONS,
                                sortEditor.getEditor().getTextPanel().getTextWidget());
                    }
                });
    }

    /**
     * Falls back to projectionValue when the editor, its text panel or its widget is gone.
     */
    protected String getProjectionText() {
        if (SwtUtils.isDisposed(projectionEditor.getEditor()) ||
                projectionEditor.getEditor().getTextPanel() == null
                || SwtUtils.isDisposed(projectionEditor.getEditor().getTextPanel().getTextWidget())) {
            return projectionValue;
        }
        return projectionEditor.getEditor().getTextPanel().getTextWidget().getText();
    }

    /**
     * Same fallback as getProjectionText, using sortValue.
     */
    public String getSortText() {
        if (SwtUtils.isDisposed(sortEditor.getEditor()) ||
                sortEditor.getEditor().getTextPanel() == null
                || SwtUtils.isDisposed(sortEditor.getEditor().getTextPanel().getTextWidget())) {
            return sortValue;
        }
        return sortEditor.getEditor().getTextPanel().getTextWidget().getText();
    }

    /**
     * An unset option reads as false.
     */
    public boolean isAllowDiskUse() {
        return findOptions.isAllowDiskUse() != null && findOptions.isAllowDiskUse();
    }

    public void setAllowDiskUse(final boolean allowDiskUse) {
        findOptions.allowDiskUse(allowDiskUse);
    }

    public Collation getCollation() {
        return findOptions.getCollation();
    }

    public void setCollation(final Collation collation) {
        findOptions.collation(collation);
    }

    /**
     * Stores a fresh snapshot for the current connection, database and collection, then confirms
     * with a toast.
     */
    protected final void saveDefaultQuery() {
        if (!FeatureFlags2.checkFeature(getShell(), Feature.COLLECTION_TAB)) {
            return;
        }
        defaultQueryStore.save(getConnection(), getDatabase(), getCollection(),
                currentQueryState());
        onEditorChanged();
        NotificationManager.INSTANCE.showToast(getShell(), NotificationStyle.INFO,
                "Your new default query has been successfully set. "
                        + "It will be loaded every time you open this collection.");
    }

    /**
     * Restores the default query and fires a change of the editor.
     */
    protected void resetToDefaultQuery() {
        applyBookmark((Bookmark) defaultQueryStore.load(getConnection(), getDatabase(), getCollection()), false);
       updateHintVisibility();

        onEditorChanged();
    }

    /**
     * Updates the visibility of the control hints.
     */
    private void updateHintVisibility() {
        if (SwtUtils.anyEditorDisposed(new ComposITE[]{queryEditor.getEditor(), projectionEditor.getEditor(), sortEditor.getEditor()})
                || SwtUtils.anyDisposed(new Widget[]{limitText, skipText})) {
            return;
        }

        HintDecorator.of(queryEditor.getEditor().getTextPanel().getTextWidget())
                .refresh();
        HintDecorator.of(projectionEditor.getEditor().getTextPanel().getTextWidget())
                .refresh();
        HintDecorator.of(sortEditor.getEditor().getTextPanel().getTextWidget())
                .refresh();
        HintDecorator.of(limitText).refresh();
        HintDecorator.of(skipText).refresh();
    }

    /**
     * Saving null clears the entry for this namespace.
     */
    final void clearDefaultQuery() {
        defaultQueryStore.save(getConnection(), getDatabase(), getCollection(), null);
        NotificationManager.INSTANCE.showToast(getShell(), NotificationStyle.INFO,
                "The default query has been cleared successfully");
    }



    /**
     * Refresh auto completion input. Requires connection, namespace and database to be set.
     */
    private void refreshAutoCompletionInputs() {
        final ShellContext context = new ShellContext(getConnection(), getDatabase(), getCollection());
        Stream.of(queryEditor, projectionEditor, sortEditor).forEach(holder -> {
            if (holder.getProcessor() != null) {
                holder.getProcessor().setContext(context);
            }
        });
    }

    /**
     * Executes the current query and loads the given range of the results.
     *
     * @param count        number of documents to load
     * @param offset       index of the first document to load
     * @param addToHistory whether the query is added to the query history
     */
    public void runQuery(int count, int offset, boolean addToHistory) {
        if (!FeatureFlags2.checkFeature(getShell(), Feature.COLLECTION_TAB)) {
            return;
        }
        runCheckedQuery(count, offset, addToHistory);
    }

    /** Runs the operation now, or once the running query completed. */
    protected void whenIdle(final Runnable operation) {
        if (running) {
            queuedOperations.add(operation);
        } else {
            operation.run();
        }
    }

    /** Runs the query once the feature check has passed (see {@link #runQuery(int, int, boolean)}). */
    protected void runCheckedQuery(int count, int offset, boolean addToHistory) {
        if (running) {
            MessageBoxes.showInfo(getShell(), "Busy",
                    "Previous operation still running!");
            return;
        }
        prepareRun();
        try {

            final String postQueryJsonProj = getProjectionText();
            projectionChanged = !lastQuery.getProjection().equals(postQueryJsonProj);
            final String postQueryJsonSort = getSortText();
            final int postQuerySkip = getSkip();
            final int postQueryLimit = getLimit();
            final boolean postQueryAllowDiskUse = isAllowDiskUse();
            final Collation postQueryCollation = getCollation();
            lastQuery = currentQueryState();
            AiHelperTelemetry.INSTANCE.logExecutedFindQueryInCollectionView(
                    !StringHelper.isEmptyJson(getQueryTextForRun()),
                    !StringHelper.isEmptyJson(postQueryJsonProj),
                    !StringHelper.isEmptyJson(postQueryJsonSort),
                    postQuerySkip > 0,
                    postQueryLimit > 0,
                    usesQueryBuilder(),
                    AppPreferences.getInstance().getResultView().toString(),
                    isReadOnlyView(),
                    postQueryAllowDiskUse,
                    postQueryCollation != null);
            resetResults();
            setControlsEnabled(false);
            final QueryTask runnable = taskFactory.createFindTask(getConnection(), databaseName, collectionName,
                    getQueryTextForRun(), postQueryJsonProj, postQueryJsonSort, postQuerySkip, postQueryLimit,
                    postQueryAllowDiskUse, postQueryCollation, count, offset, this);
            setRunning(true);
            submit(runnable);
            showProgress();
            // The elapsed timer starts only when its label is still alive.
            if (!elapsedLabel.isDisposed()) {
                elapsedLabel.setElapsed(Duration.ZERO, false);
                LocalDateTime time = LocalDateTime.now();
                elapsedLabel.setStart(time);
                elapsedTimer = ElapsedTimer.start(elapsedLabel, time);
                addDisposeListener(event -> ElapsedTimer.stop(elapsedTimer));
            }
            if (addToHistory && queryToolBar != null) {
                queryHistory.add(currentQueryState());
            }
            fireStateChanged();
        } catch (final ValidationException e) {
            ElapsedTimer.stop(elapsedTimer);
            reportParseError(e);
            setControlsEnabled(true);
            return;
        } catch (final Exception e1) {
            ElapsedTimer.stop(elapsedTimer);
            MessageBoxes.showError(getShell(), "Run Query", e1);
            Logger.warn(e1);
            setControlsEnabled(true);
            return;
        }
        // Status and the started/awaiting flags are set only after a successful submit; the catch
        // blocks return before reaching them.
        showStatus("Running query", false, false);
        queryStarted = true;
        awaitingResult = true;
    }

    /**
     * Returns null for a disposed view. Parse errors in the query, projection or sort propagate as
     * ValidationException.
     */
    protected NamespaceKey buildQueryParams() throws ValidationException {
        if (isDisposed()) {
            return null;
        }
        final NamespaceKey query = NamespaceKey.builder(getConnection(), databaseName, collectionName)
                .query(getQueryTextForRun(), getProjectionText())
                .sort(getSortText())
                .skip(getSkip()).limit(getLimit());
        query.setAllowDiskUse(isAllowDiskUse());
        query.setCollation(getCollation());
        return query;
    }

    /**
     * Like buildQueryParams, but the query and projection go through queryConverted with the EJSON
     * flag.
     */
    protected NamespaceKey buildQueryParamsFor(final boolean convertToEjson) throws ValidationException {
        if (isDisposed()) {
            return null;
        }
        final NamespaceKey query = NamespaceKey.builder(getConnection(), databaseName, collectionName)
                .queryConverted(getQueryTextForRun(), getProjectionText(), convertToEjson)
                .sort(getSortText())
                .skip(getSkip()).limit(getLimit());
        query.setAllowDiskUse(isAllowDiskUse());
        query.setCollation(getCollation());
        return query;
    }

    /**
     * Calls {@link #applyAndRun(ParsedQuery)} with the current query object.
     */
    public void runQueryParams() {
        final NamespaceKey query;
        try {
            query = buildQueryParams();
        } catch (final ValidationException e) {
            reportParseError(e);
            return;
        }

        applyAndRun(query);
    }

    /**
     * Handles the specified query.
     *
     * @param query query to handle
     */
    protected abstract void applyAndRun(final ParsedQuery query);

    @java.lang.Override
    public void loadRange(final int skip, final int limit) {
        if (running) {
            MessageBoxes.showInfo(getShell(), "Busy",
                    "Previous operation still running!");
            return;
        }

        // check cache
        if (pageCache.contains(skip, limit)) {
            displayRange(skip, limit);
            return;
        } else if (pageCache.getFirstIndex() > skip) {
            // user wants to go back one page
            showPage(limit, skip);
        } else if (pageCache.getLastIndex() + 1 < getRowCount()) {
            // existing page is enough,
            // the grid will be positioned correctly anyway
            showPage(limit, skip);
        } else if (canDisplayMore()) {
            // fetch more
            displayRange(skip, limit);
        } else if (!isAppendMode()) {
            // different page
            showPage(limit, skip);
        } else {
            // For example, skip 100, limit 50 and 50 missing rows give a task over 100 to 100. The
            // task is not submitted when it is null, and the controls come back on.
            final int diff = pageCache.countMissing(skip, limit);
            // run query for next page
            setControlsEnabled(false);
            // Cleared so that appending rows does not reset the columns in showResult.
            projectionChanged = false;
            final QueryTask task =
                    taskFactory.createNextPageTask(getConnection(), currentResult.getQuery(),
                            skip,
                            skip + limit - diff, diff, this);
            if (task == null) {
                setControlsEnabled(true);
                return;
            }
            submit(task);
            showStatus("Reading documents", false, false);
            queryStarted = true;
            awaitingResult = true;
        }
    }

    @java.lang.Override
    public void navigatePage(final boolean isBack) {
        if (running) {
            MessageBoxes.showInfo(getShell(), "Busy",
                    "Previous operation still running!");
            return;
        }
        super.navigatePage(isBack);
    }

    @java.lang.Override
    public void refresh() {
        if (isDisposed()) {
            return;
        }
        refreshAutoCompletionInputs();

        // check if query JSON modified
        if (StringHelper.compare(getQueryTextForRun(), lastQuery.getQuery()) != 0) {
            Logger.debug("Query JSON has changed, resetting page index");
            showPage(pageSize, 0);
        } else {
            super.refresh();
        }
    }

    @java.lang.Override
    public void addColumn() {
        if (currentResult != null && currentResult.hasProjection()) {
            MessageBoxes.showInfo(getShell(), "Add Column",
                    "You're currently viewing a result set with projection.\n\n"
                            + "Adding columns is currently not possible.");
        } else {
            super.addColumn();
        }
    }

    /**
     * Builds a shell query string from the internal query text and the current options, including
     * the collation as JSON.
     */
    protected void copyQuery() {
        ClipboardUtils.copyToClipboard(
                QueryStringBuilder.build(collectionName, getQueryTextForRunInternal(), getProjectionText(),
                        getSortText(), getSkip(), getLimit(), isAllowDiskUse(), QueryConverters.collationToJson(getCollation())));
    }

    /**
     * Subclasses return true for read-only views; the value is reported with each executed find.
     */
    protected boolean isReadOnlyView() {
        return false;
    }

    public boolean hasResult() {
        return currentResult != null;
    }

    @java.lang.Override
    public void openExportDialog() {
        ExportDialogState state = ExportDefaults.create();
        state.collectionSource = new ExportContext(getConnectionKey(), databaseName, collectionName);
        state.querySource = new FindQueryNode(getConnectionKey(), databaseName, collectionName, getQueryTextForRunInternal(),
                getProjectionText(), getSortText(), getSkip(), getLimit(), isAllowDiskUse(), QueryConverters.collationToJson(getCollation()));
        if (!resultsView.getSelectedDocuments().isEmpty()) {
            state.selectionExportEnabled = () -> FeatureFlags2.hasFeature(Feature.EXPORT_SELECTED_DOCUMENTS);
            state.selectionSource = new SelectedDocumentsSource(resultsView.getSelectedDocuments(), getConnectionKey(), databaseName, collectionName);
        }
        // Create the cursor export source if a query has been executed.
        if (currentResult != null && !currentResult.getPage().getDocuments().isEmpty()) {
            state.cursorExportEnabled = () -> FeatureFlags2.hasFeature(Feature.EXPORT_CURRENT_CURSOR);
            final NamespaceKey query = (NamespaceKey) currentResult.getQuery();
            MongoCursor cursor = null;
            if (query.hasCursor()) {
                cursor = query.getCursor();
            }
            state.cursorSource = new CursorExportSource(
                    QueryStringBuilder.build(collectionName, QueryConverters.toJson(query.getFilter()),
                            QueryConverters.toJson(query.getProjection()),
                            QueryConverters.toJson(query.getSort()),
                            query.getSkip(), query.getLimit(), query.isAllowDiskUse(),
                            QueryConverters.toJson(query.getCollation())),
                    currentResult.getPage().getDocuments(), cursor, getConnectionKey(), databaseName, collectionName);
        }

        final ExportWizardState wizardState = new ExportWizardState(state);
        final ExportWizardDialog dialog = new ExportWizardDialog(getShell(), wizardState);
        // The export is recorded only when the wizard ends with OK, using the connection selected
        // in this shell's picker.
        if (dialog.open() == Window.OK) {
            // remember connection used for export
            final Connection2 connection = ConnectionPicker.forShell(getShell()).getSelectedConnection();
            AppWindow.getInstance().recordExport(
                    wizardState.getExporter(),
                    wizardState.getSettings(),
                    "CollectionTab",
                    connection);
        }
    }

    /**
     * Requires buildQueryRow to have created queryTextBox. Setting text fires its modify
     * listeners.
     */
    public void setQueryText(final String query) {
        queryTextBox.setText(query);
    }

    /**
     * Applies additional changes to the specified query string.
     *
     * @param query query to modify
     * @return adapted query
     */
    protected String adaptQuery(final String query) {
        return query;
    }

    /**
     * Sets the sort text box to the given string
     *
     * @param sortQuery new text of the sort
     */
    public void setSortText(final String sortQuery) {
        if (SwtUtils.isEditorDisposed(sortEditor.getEditor())
                || sortEditor.getEditor().getTextPanel().getTextWidget().getText().equals(sortQuery)) {
            sortValue = sortQuery;
            fireStateChanged();
        } else {
            sortEditor.getEditor().getTextPanel().getTextWidget().setText(sortQuery);
        }
    }

    /**
     * Sets the limit text box to the given string
     *
     * @param limitCount new text of the limit
     */
    public void setLimit(final int limitCount) {
        final String text = limitCount > 0 ? Integer.toString(limitCount) : "";
        if (limitText != null) {
            if (!limitText.getText().equals(text)) {
                limitText.setText(text);
            }
        } else {
            limitValue = text;
            fireStateChanged();
        }
    }

    /**
     * Sets the skip text box to the given string
     *
     * @param skipCount new text of the skip
     */
    public void setSkip(final int skipCount) {
        final String text = skipCount > 0 ? Integer.toString(skipCount) : "";
        if (skipText != null) {
            if (!skipText.getText().equals(text)) {
                skipText.setText(text);
            }
        } else {
            skipValue = text;
            fireStateChanged();
        }
    }

    /**
     * Mirrors setSortText for the projection editor and projectionValue.
     */
    public void setProjectionText(final String projectionQuery) {
        if (SwtUtils.isEditorDisposed(projectionEditor.getEditor())
                || projectionEditor.getEditor().getTextPanel().getTextWidget().getText().equals(projectionQuery)) {
            projectionValue = projectionQuery;
            fireStateChanged();
        } else {
            projectionEditor.getEditor().getTextPanel().getTextWidget().setText(projectionQuery);
        }
    }

    /**
     * Updates the selection of the AI helper toolbar item and the layout of the rows.
     */
    public void updateAiHelperLayout() {
        if (!SwtUtils.isDisposed(aiHelperItem)) {
            aiHelperItem.setSelection(aiHelperVisible);
            toolBarRow.layout(true, true);
        }
        if (!SwtUtils.isDisposed(queryRow)) {
            queryRow.layout(true, true);
        }
        fireStateChanged();
    }

    /**
     * Reads only the filter and projection; sort, skip and limit are ignored. Unlike
     * runCheckedQuery, it adds no history, logs no telemetry, leaves the controls enabled and
     * catches only validation errors.
     */
    protected void runFindOneQuery() {

        if (!FeatureFlags2.checkFeature(getShell(), Feature.COLLECTION_TAB)) {
            return;
        }
        if (running) {
            MessageBoxes.showInfo(getShell(), "Busy",
                    "Previous operation still running!");
            return;
        }
        try {
            prepareRun();
            lastQuery = currentQueryState();
            resetResults();

            final String readFilter = getQueryTextForRun();
            final String quickReadProjection = getProjectionText();

            final QueryTask runnable = taskFactory.createFindOneTask(getConnection(), databaseName, collectionName,
                    readFilter, quickReadProjection, this);
            setRunning(true);
            submit(runnable);
            fireStateChanged();
        } catch (final ValidationException e) {
            reportParseError(e);
            return;
        }
        showStatus("Reading document", true, false);
        queryStarted = true;
        awaitingResult = true;
    }

    /**
     * @return current query state
     */
    private CollectionBookmark currentQueryState() {
        final Document document = new Document()
                .append(QueryFieldName.QUERY.getFieldValue(), getQueryTextForRun())
                .append(QueryFieldName.PROJECTION.getFieldValue(), getProjectionText())
                .append(QueryFieldName.SORT.getFieldValue(), getSortText())
                .append(QueryFieldName.LIMIT.getFieldValue(), getLimit())
                .append(QueryFieldName.SKIP.getFieldValue(), getSkip())
                .append(QueryFieldName.TIMESTAMP.getFieldValue(), Instant.now().toEpochMilli())
                .append(QueryFieldName.ALLOW_DISK_USE.getFieldValue(), isAllowDiskUse())
                .append(QueryFieldName.COLLATION.getFieldValue(), QueryConverters.collationToJson(getCollation()));
        return new CollectionBookmark(QueryConverters.fromDocument(document));
    }

    /**
     * Creates and returns the word navigation shortcuts table for a query box.
     *
     * @param navigator the word navigator of the editor
     * @return the shortcuts table defining the queryBox shortcuts.
     * @see ShortcutTable
     */
    private ShortcutTable createShortcutTable(WordNavigator navigator) {
        final ShortcutTable shortcuts = new ShortcutTable();
        if (Platform2.isMac()) {
            shortcuts
                    .forKeys(
                            SWT.MOD2 + SWT.MOD3,
                            SWT.ARROW_RIGHT)
                    .run(() -> navigator.selectToNextWord());
            shortcuts
                    .forKeys(
                            SWT.MOD2 + SWT.MOD3,
                            SWT.ARROW_LEFT)
                    .run(() -> navigator.selectToPreviousWord());
            shortcuts
                    .forKeys(
                            SWT.MOD3,
                            SWT.ARROW_LEFT)
                    .run(() -> navigator.moveToPreviousWord());
            shortcuts
                    .forKeys(
                            SWT.MOD3,
                            SWT.ARROW_RIGHT)
                    .run(() -> navigator.moveToNextWord());
        } else {
            shortcuts
                    .forKeys(
                            SWT.MOD1 + SWT.MOD2,
                            SWT.ARROW_RIGHT)
                    .run(() -> navigator.selectToNextWord());
            shortcuts
                    .forKeys(
                            SWT.MOD1 + SWT.MOD2,
                            SWT.ARROW_LEFT)
                    .run(() -> navigator.selectToPreviousWord());
            shortcuts
                    .forKeys(
                            SWT.MOD1,
                            SWT.ARROW_LEFT)
                    .run(() -> navigator.moveToPreviousWord());
            shortcuts
                    .forKeys(
                            SWT.MOD1,
                            SWT.ARROW_RIGHT)
                    .run(() -> navigator.moveToNextWord());
        }
        return shortcuts;
    }

    /**
     * Shared by the editors and the number fields. Built-in double-click selection is turned off
     * and replaced by the WordNavigator, so both use the same word rules. Inserted text passes
     * through StringHelper.sanitize before it lands.
     */
    private void setupQueryEditor(final StyledText editor, final String defaultValue) {
        // initialize editor
        editor.setText(defaultValue);
        editor.setMenu(createEditorMenu(editor));
        HintDecorator.install(editor);
        editor.setDoubleClickEnabled(false);
        final WordNavigator navigator = new WordNavigator(editor);
        editor.addMouseListener(MouseListener.mouseDoubleClickAdapter(event -> navigator.selectWord()));
        editor.addFocusListener(new EditorFocusListener(this, editor));
        editor.addMouseListener(new EditorMouseListener(this, editor));
        // add shortcuts
        ShortcutHandler.install(editor, createShortcutTable(navigator));
        editor.addVerifyListener(event -> event.text = StringHelper.sanitize(event.text));
    }

    /**
     * Creates a text field for skip or limit.
     *
     * @param left Composite which should contain the text field.
     * @return the created text field
     */
    private StyledText createNumberField(final Composite left, final String text) {
        StyledText styledText = new StyledText(left, SWT.BORDER | SWT.MULTI);
        int marginExtraLinux = Platform2.isLinux() ? 5 : 0;
        styledText.setMargins(2, (Platform2.isWindows() ? 0 : 2) + marginExtraLinux, 2, 1 + marginExtraLinux);
        setupQueryEditor(styledText, text);
        styledText.addTraverseListener(event -> {
            if (event.keyCode == SWT.ARROW_DOWN) {
                showHistoryWithFilter(styledText.getText());
            }
        });
        styledText.addVerifyKeyListener(event -> {
            // The field is SWT.MULTI, so Enter is consumed here. It runs the query from offset 0
            // and no line break is inserted; a key the window's shortcuts ran already runs nothing.
            if (event.doit && event.keyCode == SWT.CR) {
                showPage(pageSize, 0);
                event.doit = false;
            }
        });
        return styledText;
    }

    /**
     * Same Enter and down-arrow handling as the number fields, except that both keys are left
     * alone while the completion popup is open, so the popup receives them.
     */
    private ComposITE createEditor(Composite parent, String text) {
        final ComposITE editor = (ComposITE) ToolBarFactory.widgetFactory05.create(parent);
        editor.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
        setupQueryEditor(editor.getTextPanel().getTextWidget(), text);
        editor.getTextPanel().getTextWidget().addTraverseListener(event -> {
            if (event.keyCode == SWT.ARROW_DOWN && (!editor.isProposalPopupOpen())) {
                showHistoryWithFilter(editor.getText());
            }
        });
        editor.getTextPanel().getTextWidget().addVerifyKeyListener(event -> {
            if (event.doit && event.keyCode == SWT.CR && (!editor.isProposalPopupOpen())) {
                showPage(pageSize, 0);
                event.doit = false;
            }
        });
        return editor;
    }

    /**
     * Each call returns a new listener that only fires a state change.
     */
    private ModifyListener queryChangeListener() {
        return event -> fireStateChanged();
    }

    @java.lang.Override
    protected void onReload() {
        refresh();
    }

    /**
     * A holder with no editor, such as projection or sort while collapsed, is logged and skipped
     * by setupEditor.
     */
    public void setupAutoCompletions() {
        Stream.of(queryEditor, projectionEditor, sortEditor).forEach(this::setupEditor);
    }

    /**
     * Three guards: a missing editor, an already-configured processor and a missing connection
     * each return without change. Otherwise completions get the current namespace context, the
     * view's autoSuggest flag and the stored completion settings.
     */
    private void setupEditor(final QueryEditorHolder holder) {
        if (SwtUtils.isDisposed(holder.getEditor())) {
            Logger.error("Could not setup the editor auto completions because the editor is disposed or null.");
            return;
        }
        if (holder.getEditor().getContentAssistProcessor() != null) {
            Logger.debug("Content assist processor is already configured!");
            return;
        }
        if (getConnection() == null) {
            Logger.error("Could not setup the editor auto completions because connection to the database is not ready yet.");
            return;
        }
        holder.setupCompletions(
                new ShellContext(getConnection(), getDatabase(), getCollection()),
                autoSuggest,
                CompletionSettingsStore.getInstance().getSettings());
    }

    /**
     * A null collation is stored as an empty string, which readCollation turns back into null.
     */
    protected void saveQueryState(final ComponentState state) {
        state.put(SHOW_QUERY_BUILDER, queryOptionsExpanded);

        state.put(QUERY_BASE, getQueryTextForRun());
        state.put(QUERY_PROJECTION, getProjectionText());
        state.put(QUERY_SORT, getSortText());
        state.put(QUERY_SKIP, getSkip());
        state.put(QUERY_LIMIT, getLimit());

        state.put(QUERY_ALLOW_DISK_USE, isAllowDiskUse());
        state.put(QUERY_COLLATION, Strings.nullToEmpty(QueryConverters.collationToJson(getCollation())));
    }

    /**
     * A missing entry reads as false.
     */
    private boolean readBoolean(final ComponentState state, final String key) {
        Boolean value = (Boolean) state.get(key);
        if (value == null) return false;
        return value;
    }

    private Collation readCollation(final ComponentState state, final String key) {
        return QueryConverters.parseCollation(Strings.emptyToNull((String) state.get(key)));
    }

    /**
     * The expanded state is restored first, so the text lands in widgets when the row is shown.
     * Skip and limit are unboxed from the stored Integers.
     */
    protected void restoreQueryState(final ComponentState state) {
        setQueryBuilderExpanded((Boolean) state.get(SHOW_QUERY_BUILDER));

        setQueryText((String) state.get(QUERY_BASE));
        setProjectionText((String) state.get(QUERY_PROJECTION));
        setSortText((String) state.get(QUERY_SORT));
        setSkip((Integer) state.get(QUERY_SKIP));
        setLimit((Integer) state.get(QUERY_LIMIT));
        setAllowDiskUse(readBoolean(state, QUERY_ALLOW_DISK_USE));
        setCollation(readCollation(state, QUERY_COLLATION));

       updateHintVisibility();
    }

    /**
     * Saves the executed query from lastQuery, not the current inputs.
     */
    protected void saveLastQueryState(final ComponentState state) {
        state.put(LAST_QUERY_BASE, lastQuery.getQuery());
        state.put(LAST_PROJECTION, lastQuery.getProjection());
        state.put(LAST_SORT, lastQuery.getSort());
        state.put(LAST_SKIP, lastQuery.getSkip());
        state.put(LAST_LIMIT, lastQuery.getLimit());

        state.put(LAST_ALLOW_DISK_USE, lastQuery.isAllowDiskUse());
        state.put(LAST_COLLATION, Strings.nullToEmpty(lastQuery.getCollationJson()));
    }

    /**
     * Puts the last executed query back into the inputs. States without LAST_QUERY_BASE use the
     * current-query keys. The options-row state is left as it is.
     */
    protected void restoreLastQueryState(final ComponentState state) {
        if (state.get(LAST_QUERY_BASE) == null) {
            // backward compatibility
            restoreQueryState(state);
            return;
        }

        setQueryText((String) state.get(LAST_QUERY_BASE));
        setProjectionText((String) state.get(LAST_PROJECTION));
        setSortText((String) state.get(LAST_SORT));
        setSkip((Integer) state.get(LAST_SKIP));
        setLimit((Integer) state.get(LAST_LIMIT));
        setAllowDiskUse(readBoolean(state, LAST_ALLOW_DISK_USE));
        setCollation(readCollation(state, LAST_COLLATION));

       updateHintVisibility();
    }

    /**
     * Saved inverted; see QUERY_BUILDER_COLLAPSED.
     */
    protected void saveQueryBuilderState(final ComponentState state) {
        state.put(QUERY_BUILDER_COLLAPSED, !visualQueryBuilderVisible);
    }

    /**
     * Acts only when the state says not collapsed. The layout is deferred so it runs after the
     * current UI work.
     */
    protected void restoreQueryBuilderState(final ComponentState state) {
        final Boolean isCollapsed = (Boolean) state.get(QUERY_BUILDER_COLLAPSED);
        if (isCollapsed != null && !isCollapsed) {
            visualQueryBuilderVisible = true;
            runLater(this::updateQueryBuilderLayout);
        }
    }

    protected void saveAutoSuggestState(final ComponentState state) {
        state.put(PROPERTY_AUTO_SUGGEST, autoSuggest);
    }

    /**
     * The updater runs even when nothing was stored, so the toggle item matches the current flag.
     */
    protected void restoreAutoSuggestState(final ComponentState state) {
        if (state.get(PROPERTY_AUTO_SUGGEST) != null) {
            autoSuggest = (Boolean) state.get(PROPERTY_AUTO_SUGGEST);
            applyAutoSuggest(autoSuggest);
        }
        autoSuggestStateUpdater.run();
    }

    /**
     * Re-checks the server version for the query options item.
     */
    protected void onConnectionChanged() {
        updateQueryOptionsState();
    }

    protected void savePageSizeState(final ComponentState state) {
        state.put(PAGE_SIZE_STATE_KEY, pageSize);
    }

    /**
     * Older states have no page size, and the current size is kept.
     */
    protected void restorePageSizeState(final ComponentState state) {
        if (state.getVersion() >= 2) {
            setPageSize((Integer) state.get(PAGE_SIZE_STATE_KEY));
        }
    }
    @java.lang.Override
    public boolean isBookmarkStored(final Bookmark bookmark) {
        return isStored((CollectionBookmark) bookmark);
    }

    /**
     * The bookmark must be a CollectionBookmark; the update flag selects update or save-as-new.
     */
    @java.lang.Override
    public void saveBookmarkChanges(final Bookmark bookmark, boolean update) {
        saveChanges((CollectionBookmark) bookmark, update);
    }

    // The main menu's Save query and Save query as (ModelOwner) are the tool bar's; the tab keeps the
    // saved query open in it in its TabModel and names it in no connection bar.
    private final t3.eldanex.gui.bookmarks.ContextSession session = new t3.eldanex.gui.bookmarks.ContextSession(this, null);

    /**
     * Main-menu saves go to the same paths as the tool bar items; their results are not used here.
     */
    @java.lang.Override
    public void save() {
        saveQuery();
    }

    @java.lang.Override
    public void saveAs() {
        saveQueryAs();
    }

    @java.lang.Override
    public app.eldanex.gui.ConnectionBarView getConnectionBar() {
        return null;
    }

    @java.lang.Override
    public t3.eldanex.gui.bookmarks.ContextSession getSession() {
        return session;
    }

    @java.lang.Override
    public boolean canOpenItem(t3.eldanex.gui.bookmarks.BookmarkItem item) {
        return item instanceof CollectionBookmark;
    }

    @java.lang.Override
    public void saveItem(t3.eldanex.gui.bookmarks.BookmarkItem item, boolean updateSource) {
        saveChanges((CollectionBookmark) item, updateSource);
    }
}
