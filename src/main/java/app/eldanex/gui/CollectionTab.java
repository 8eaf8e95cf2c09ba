/*
 * Builds the query tab for one collection, either fresh or restored from saved state, and keeps it
 * in step with tab events and close prompts. A new tab comes from create, which runs the private
 * constructor and then postCreate. A restored tab is built from a TabState and reopens its
 * collection only after reconnect hands back a connection, inside runInUiThread. collectState
 * writes every state group into one TabState, which the restoring constructor reads back through
 * keys such as query.database and query.collection. checkUnsavedChanges runs the close prompts for
 * dirty JSON editors and a modified query, and reports the outcome through a shared PromptResult.
 */
package app.eldanex.gui;

import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import t3.eldanex.gui.tour.FeatureTourGuide;
import app.utils.ActivityLog;
import app.utils.LogCategory;
import app.utils.PromptResult;
import app.utils.StatefulView;
import app.utils.connman.Connection2;
import t3.utils.editors.JsonEditor;
import t3.utils.editors.LabelResolver;
import t3.utils.gui.CloseConfirmable;
import t3.utils.gui.dialogs.CloseChoice;
import t3.utils.gui.dialogs.ClosePrompts;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.store.AppPreferences;
import t3.utils.store.keys.PreferenceKey;
import t3.utils.query.QueryModel;
import t3.utils.tree.DatabaseRef;
import t3.utils.tree.NamedEntity;
import t3.utils.keys.ActionId;
import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.tabs.DocWriter;

public final class CollectionTab
        extends BaseTab implements StatefulView, CloseConfirmable {

    private static final String TAB_NAME = "CollectionTab";
    /**
     * Maps collection names to display labels for getDisplayName. Both constructors set it after
     * the base class setup has run.
     */
    private LabelResolver labelResolver;

    /**
     * Creates a collection tab for the given connection, database and collection.
     *
     * @param parent           The parent composite container for this tab
     * @param appWindow        The main application window
     * @param connection       The database connection associated with this collection
     * @param tabItem          The custom tab item representing this tab in the UI
     * @param db               The name of the database containing the collection
     * @param collection       The name of the collection being displayed in this tab
     */
    private CollectionTab(Composite parent, AppWindow appWindow, Connection2 connection
            , DocWriter tabItem, String db, String collection) {
        super(parent, appWindow, connection, tabItem, db, collection);

        // Registers with the window's tab events and removes itself on dispose, so a disposed tab
        // does not stay a listener.
        AppWindow.getInstance().getTabEvents().addListener(this);
        addDisposeListener(doneEvent -> AppWindow.getInstance().getTabEvents().removeListener(this));

        updateTabLabel();
        initControls();
        // A new tab starts with the collection's default query, which runs when the preferences say so.
        resetToDefaultQuery();

        labelResolver = new LabelResolver();

        if (AppPreferences.getInstance().isAutoExecuteEnabled()) {
            // Queued with asyncExec, so it runs after this constructor and create's postCreate
            // return. The tab may be closed by then, hence the disposed check. The pending flag is
            // cleared before the query runs.
            Display.getCurrent().asyncExec(() -> {
                if (isDisposed())
                    return;

                initialQueryPending = false;

                executeQuery();
            });
        }

        // The tour is shown only the first time; startFeatureTour records that it has run.
        startFeatureTour();
    }

    /**
     * Restores a CollectionTab from saved state, reopening the collection
     * once the connection is available.
     *
     * @param savedState the serialized state of the collection tab
     * @param argMap the argument map containing parent composite, app window, and tab item
     */
    CollectionTab(TabState savedState, ArgumentMap argMap) {
        // The connection is passed as null because this tab is built before a connection exists.
        // The database and collection names come from the keys that collectState wrote.
        super(
                (Composite)argMap.get("parent")
                , (AppWindow)argMap.get("appWindow")
                , null, (DocWriter)argMap.get("tabItem")
                , (String)savedState.get("query.database")
                , (String)savedState.get("query.collection"));

        // State that needs no connection is applied right away, so the saved query, editors, view,
        // paging and layout are visible while reconnecting.
        updateTabLabel();
        restoreQueryState(savedState);
        restoreEditorState(savedState);
        restoreViewState(savedState);
        restorePagingState(savedState);
        restoreLayoutState(savedState);

        // Runs once reconnect supplies a connection. The body is wrapped in runInUiThread because
        // it touches widgets.
        reconnect(savedState, (Consumer<Connection2>) connection -> {
            runInUiThread(() -> {
                getParent().redraw();
                connectionModel.setConnection(connection);
                restoreResultState(savedState);
                applyReadOnlyLock();
                updateToolbar();

                // Query and editor state are applied a second time, now that the connection is
                // set, together with the options state that was held back until this point.
                restoreQueryState(savedState);
                restoreOptionsState(savedState);
                restoreEditorState(savedState);
                // Events are suspended while the base openCollection opens the saved namespace,
                // and resumed right after it returns.
                suspendEvents();
                super.openCollection(connection
                        , (String)savedState.get("query.database")
                        , (String)savedState.get("query.collection")
                        , true);
                resumeEvents();
            });
        });

        labelResolver = new LabelResolver();

        // A missing key defaults to false, so a state saved without it leaves the AI helper
        // collapsed.
        boolean aiHelperExpanded =
                (boolean)savedState.getOrDefault("aiHelperExpanded", false);
        if (aiHelperExpanded) {
            expandAiHelper();
        }

        // Extra state is restored right away, while the reconnect callback registered above may
        // still be pending.
        restoreExtraState(savedState);
    }

    /**
     * Only route to the private constructor. postCreate runs after the constructor has completed,
     * so it sees a fully built tab. The restoring constructor is package-private and does not pass
     * through here.
     */
    public static CollectionTab create(Composite parent, AppWindow appWindow
            , Connection2 connection, DocWriter tabItem, String db, String collection) {
        CollectionTab collectionTab = new CollectionTab(parent, appWindow
                , connection, tabItem, db, collection);
        collectionTab.postCreate();
        return collectionTab;
    }

    @Override
    protected void updateTabLabel() {
        DocWriter tabItem = getTabItem();
        // Returns early when the tab item is missing or disposed.
        if (SwtUtils.isNullOrDisposed(tabItem))
            return;

        // Shows the collection name in the tab, with the connection and database in its tooltip;
        // either may be null for a tab not yet connected.
        if (collectionName != null)
            tabItem.setText(collectionName);
        ActivityLog.log(tabItem, LogCategory.COLLECTION
                , StyledLabels2.styledForNullable(getConnection()
                        , databaseName)
                , StyledLabels2.styledPairNullable(getConnection()
                        , databaseName
                        , collectionName));
    }

    @Override
    protected String getDisplayName(String collection) {
        // Falls back to the raw collection name when the resolver has no label for it.
        String resolved = labelResolver.resolve(collection);
        return resolved == null ? collection : resolved;
    }

    @Override
    protected void applyReadOnlyLock() {
        // The lock is on only when the button exists and is selected, so a missing button means
        // the tab stays writable. A refresh follows only when the refresh-on-restore preference is
        // on.
        setReadOnly(readOnlyLockButton != null && readOnlyLockButton.getSelection(), true);
        if (AppPreferences.getInstance().isRefreshOnRestoreEnabled()) {
            refresh();
        }
    }

    @Override
    public boolean promptToSave() {
        // Setting a title marks this as a save prompt. checkUnsavedChanges then uses the title as
        // the dialog header and leaves out the close-without-prompt shortcut hint. Returns true
        // when the user cancelled.
        PromptResult promptResult = new PromptResult();
        promptResult.title = "Save Changes ?";
        checkUnsavedChanges(promptResult);
        return promptResult.result;
    }

    /**
     * Same as {@link #promptToSave()}: asks about unsaved edits and returns true when the user
     * cancelled.
     */
    public boolean checkUnsavedChanges() {
        return promptToSave();
    }

    @Override
    public void onDocumentsLoaded(int docsLoaded, int subDocsLoaded, boolean isSummary) {
        // The restore-editor flag is decided and stored before the base class handles the load, so
        // it is already in place when super runs.
        final boolean restoreEditor = shouldRestoreEditor();
        setRestoreEditor(restoreEditor);
        super.onDocumentsLoaded(docsLoaded, subDocsLoaded, isSummary);
    }

    @Override
    protected void saveViewState(ComponentState componentState) {
        // Stored as false when the lock button was never created, so restoreViewState finds a
        // boolean under this key.
        componentState.put("readOnlyLock", readOnlyLockButton!=null&&readOnlyLockButton.getSelection());
        super.saveViewState(componentState);
    }

    @Override
    protected void restoreViewState(ComponentState savedState) {
        super.restoreViewState(savedState);

        // the read-only lock is only stored from state version 2 on
        if(savedState.getVersion()< 2) return;

        if(!SwtUtils.isNullOrDisposed(readOnlyLockButton)) {
            // Reads the key that saveViewState writes, cast straight to boolean.
            readOnlyLockButton.setSelection((boolean)savedState.get("readOnlyLock"));
        }
    }

    @Override
    public void checkUnsavedChanges(PromptResult checkResult) {
        // Once the user has chosen to discard all, later tabs that share this PromptResult are not
        // asked again.
        if (checkResult.discardAll)
            return;

        // The pair holds an editor and a dirty-editor count. A null editor means no JSON prompt is
        // shown.
        final Pair<JsonEditor, Integer> checkData = getDirtyJsonEditor();
        final JsonEditor activeEditor = checkData.getFirst();
        final int dirtyEditorsCount = checkData.getSecond();

        if (activeEditor != null) {
            activeEditor.commitEdits();

            final String s1, s2;
            // The wording follows the count. A count of 1 gives "1 JSON editor has unsaved
            // changes." with "Discard Unsaved Changes"; a count of 3 gives "3 JSON editors have
            // unsaved changes." with "Discard All Unsaved Changes".
            if (dirtyEditorsCount == 1) {
                s1 = "editor has";
                s2 = "Discard Unsaved Changes";
            } else {
                s1 = "editors have";
                s2 = "Discard All Unsaved Changes";
            }

            int option = MessageBoxes
                    .showOptions(activeEditor.getShell()
                            , "JSON"
                            , dirtyEditorsCount + " JSON " + s1 + " unsaved changes."
                            , 3
                            , new String[]{s2, "Cancel Closing"}
                            , 0);

            // Option 1 is the cancel button, so only choosing it sets result to true.
            checkResult.result = option == 1;
        }

        // The query check runs regardless of how the JSON editor prompt ended, and shows its own
        // dialog.
        if (isQueryModified()) {
            final int option;

            final QueryModel queryModel = (QueryModel)getQueryController().getModel();
            final String queryName = queryModel.getQueryName();
            // A blank or null name gives "Current query"; a name such as orders gives "Query
            // 'orders'".
            final String queryIdent = StringUtils.isBlank(queryName) ? "Current query" :
                    ("Query '" + queryName + "'");

            final String divider2Text = ActionId.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT.formatFirstKeyCombination();

            String hdr;
            String msg;

            // With a title, as set by promptToSave, that title becomes the header and the shortcut
            // hint is dropped. Otherwise the header is "Close tab", or for three tabs "Close 3
            // tabs".
            if (StringUtils.isNotEmpty(checkResult.title)) {
                hdr = checkResult.title;
                msg = "%s contains unsaved changes.\n\n" +
                        "Would you like to save the changes now?\n";
                msg = msg.formatted(queryIdent);

            } else {
                msg = "%s contains unsaved changes.\n\n" +
                        "Would you like to save the changes now?\n\n" +
                        "(Use %s to close a tab without being prompted to save.)";
                msg = msg.formatted(queryIdent, divider2Text);

                hdr = checkResult.multipleTabs ?
                        ("Close " + checkResult.tabCount + " tabs") : "Close tab";
            }

            final CloseChoice choice = ClosePrompts.askCloseChoice(getShell(), hdr, msg, checkResult.multipleTabs);

            // Only SAVE leads to saving. DISCARD_ALL also sets discardAll so later checks return
            // at once, and CANCEL sets result to true to stop the close.
            switch (choice) {
                case SAVE -> option = 1;
                case DISCARD -> option = 0;
                case DISCARD_ALL -> {
                    option = 0;
                    checkResult.discardAll = true;
                }
                case CANCEL -> {
                    option = 0;
                    checkResult.result = true;
                }
                default -> option = 0;
            }

            if(option==1) {
                // Saves the query model to whatever target getSaveTarget picks for that same
                // model.
                saveQuery((QueryModel)getQueryController().getModel(), getSaveTarget((QueryModel)getQueryController().getModel()));
            }
        }
    }

    @Override
    public boolean canClose(boolean force) {
        // A forced close skips the canCloseNow check.
        if (force)
            return true;

        return canCloseNow();
    }

    @Override
    public void onCollectionRenamed(Connection2 connection, DatabaseRef databaseRef, NamedEntity namedEntity, String collectionNewName) {
        final DocWriter tabItem = getTabItem();
        if (SwtUtils.isNullOrDisposed(tabItem))
            return;

        // Acts only when the event names a connection, a database and a collection, and all three
        // match this tab: equal connection info, the same database name and the current collection
        // name.
        if ((connection != null) && (databaseRef != null) && (namedEntity != null)) {

            if (getConnection().getConnectionInfo().equals(connection.getConnectionInfo()) && getDatabaseName().equals(databaseRef.getName()) && getCollectionName().equals(namedEntity.getName())) {

                // The new name goes to the model, the tab text, the activity log and the query
                // target before onNamespaceChanged runs, so that call sees the renamed namespace.
                setCollectionName(collectionNewName);
                tabItem.setText(collectionNewName);

                ActivityLog.log(tabItem, LogCategory.COLLECTION
                        , StyledLabels.styledName(databaseRef.getName(), databaseRef.getStyle())
                        , StyledLabels.styledName(collectionNewName, namedEntity.getStyle()));

                updateTarget(databaseRef.getName(), collectionNewName);

                onNamespaceChanged();
            }
        }
    }

    @Override
    public void onCollectionDropped(Connection2 connection, String db, String collection) {
        // Only drops on this tab's connection id and database are considered.
        if ((connection != null) && (getConnectionId() != null) && getConnectionId().equals(connection.getId()) && (getDatabaseName() != null) && getDatabaseName().equals(db)) {

            // A null collection matches any collection in the database; otherwise only an equal
            // collection name matches.
            if (collection == null || (getCollectionName() != null && getCollectionName().equals(collection))) {
                clearResults();
                // After clearing, the namespace is set again from the tab's own database and
                // collection names.
                setNamespace(databaseName, collectionName);
            }
        }
    }

    private void startFeatureTour() {
        // The tour is skipped when the FeatureTour preference equals "A", or when the UI state
        // already records stage 1.
        if (AppPreferences.getInstance().get(PreferenceKey.FeatureTour)
                .equals("A")) return;

        int tourStage = AppPreferences.getInstance().getUiState().getInt("feature_tour_collection_tab");
        if (tourStage == 1) return;

        // The stage is stored before the tour starts, so the tour is not offered again even if
        // this tab closes partway through.
        AppPreferences.getInstance().getUiState().putInt("feature_tour_collection_tab", 1);

        FeatureTourGuide.create(getShell());

        FeatureTourGuide.getInstance()
                .addStep(0, () -> FeatureTourGuide.getInstance().showIntro(), null);

        // The shell listener is added and the intro shown before steps 1 to 5 are registered. Each
        // of those steps is tied to the control it highlights; the intro and outro steps have
        // none.
        getShell().addControlListener(new WindowControlListener(this));

        FeatureTourGuide.getInstance().showIntro();

        FeatureTourGuide.getInstance()
                .addStep(1, () -> FeatureTourGuide.getInstance().highlightQueryArea(queryArea), queryArea);

        FeatureTourGuide.getInstance()
                .addStep(2, () -> FeatureTourGuide.getInstance().highlightToolbar(toolbar), toolbar);

        FeatureTourGuide.getInstance()
                .addStep(3, () -> FeatureTourGuide.getInstance().highlightResults(resultsArea), resultsArea);

        FeatureTourGuide.getInstance()
                .addStep(4, () -> FeatureTourGuide.getInstance().highlightFooter(footer), footer);

        FeatureTourGuide.getInstance()
                .addStep(5, () -> FeatureTourGuide.getInstance().showOutro(), null);
    }

    public TabState collectState() {
        TabState savedState = new TabState();

        // The savers run in this order. The database and collection keys are written after them,
        // and extraState is merged last, so its putAll overrides any earlier key with the same
        // name.
        saveConnectionState(savedState);
        saveQueryState(savedState);
        saveEditorState(savedState);
        saveOptionsState(savedState);
        savePagingState(savedState);
        saveLayoutState(savedState);
        saveResultState(savedState);
        saveViewState(savedState);
        saveSortState(savedState);

        savedState.put("query.database", getDatabaseName());
        savedState.put("query.collection", getCollectionName());

        saveExtraState(savedState);

        if (extraState != null) {
            savedState.putAll(extraState);
        }

        return savedState;
    }

    @Override
    public ComponentState getState() {
        return this.collectState();
    }
}
