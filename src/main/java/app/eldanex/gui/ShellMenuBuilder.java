package app.eldanex.gui;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

import t3.eldanex.gui.whatsnew.WhatsNewDialog;
import app.task.ui.AppAction;
import app.utils.DateFormatter;
import app.utils.Edition;
import app.utils.ExternalLinks;
import app.utils.Feature;
import app.utils.FeatureFlags;
import app.utils.FeatureFlags2;
import app.utils.Platform2;
import app.utils.TaskEditor;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.tabs.ActiveView;
import t3.utils.swt.tabs.ConnectionPicker;
import t3.utils.telemetry.AiHelperTelemetry;
import t3.utils.connman.model.AuthMethod;
import t3.utils.connman.model.ServerAuthMethod;
import app.utils.docsview.AbstractDocumentsView;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.osx.CocoaUIEnhancer;
import t3.utils.tree.TreeNode;
import t3.utils.policy.AdminPolicy;
import t3.eldanex.gui.bookmarks.ModelOwner;
import t3.eldanex.gui.bookmarks.QueryLoader;
import t3.eldanex.gui.script.connselect.ui.ScriptConnectionChooser;
import t3.utils.ad.store.UserSettings;
import t3.utils.gui.proxy.HelpDispatcher;
import t3.utils.gui.dialogs.prefs.topics.HelpTopic;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutTable;
import t3.utils.keys.ShortcutUtils;
import t3.utils.store.AppPreferences;
import t3.utils.store.keys.PreferenceKey;
import t3.utils.tutorial.TutorialType;

/**
 * Builds the app menu.
 */
public class ShellMenuBuilder {
    final AppWindow appWindow;
    private final ShortcutTable shortcutTable = new ShortcutTable();
    ConnectionPicker connection;
    private Menu menuBar;
    private final boolean connectEnabled;
    private boolean menuBarSet;
    private Edition licenseState;

    private ActionMenuItem openIntelliShellItem;
    private ActionMenuItem openSqlItem;
    private ActionMenuItem openTasksItem;
    private ActionMenuItem loadMenuItem;
    private ActionMenuItem saveMenuItem;
    private ActionMenuItem loadQueryItem;
    private ActionMenuItem saveQueryItem;
    private ActionMenuItem saveQueryAsItem;
    private ActionMenuItem loadFileItem;
    private ActionMenuItem saveFileItem;
    private ActionMenuItem saveFileAsItem;
    private ActionMenuItem loadTaskItem;
    private ActionMenuItem saveTaskItem;
    private ActionMenuItem saveTaskAsItem;
    ActionMenuItem openCollectionTabItem;
    ActionMenuItem aggregationItem;
    ActionMenuItem mapReduceItem;
    ActionMenuItem searchInItem;
    ActionMenuItem visualQueryBuilderItem;
    ActionMenuItem aiHelperItem;
    ActionMenuItem serverStatusChartsItem;
    ActionMenuItem serverStatusItem;
    ActionMenuItem serverBuildInfoItem;

    public ConnectionPicker getConnection() {
        return connection;
    }

    private ActionMenuItem quickstartItem;
    private Boolean multipleServers = null;
    protected static final String SHELL_MENU = "shellMenu";
    ActionMenuItem exportItem;
    ActionMenuItem importItem;
    private ActionMenuItem copyCollectionItem;
    ActionMenuItem addIndexItem;
    ActionMenuItem addValidatorItem;
    ActionMenuItem addViewItem;
    private EditMenuBuilder serverMenu;
    private SavedMenuBuilder savedMenu;
    private DocumentMenuBuilder toolsMenu;
    private DatabaseMenuBuilder dataMenu;
    private ViewMenuBuilder queryMenu;

    /**
     * Instantiates a new shell menu builder.
     *
     * @param appWindow  the app window instance
     * @param connection the default connection picker
     */
    public ShellMenuBuilder(final AppWindow appWindow, final ConnectionPicker connection) {
        this(appWindow, connection, false);

    }

    /**
     * Instantiates a new shell menu builder.
     *
     * @param appWindow      the app window instance
     * @param connection     the default connection picker
     * @param connectEnabled <code>true</code> to enable the connect menu item
     */
    public ShellMenuBuilder(final AppWindow appWindow,
                            final ConnectionPicker connection,
                            final boolean connectEnabled) {
        this.connection = connection;
        this.appWindow = appWindow;
        this.connectEnabled = connectEnabled;
    }

    /**
     * Create the menu.
     *
     * @param shell the shell for the menu
     */
    public void createMenuBar(final Shell shell) {
        menuBar = new Menu(shell, SWT.BAR);
        buildMenus();
        shell.setMenuBar(menuBar);
        menuBarSet = true;
        // The menu state follows the tab in use (see applyActiveTabState), so its shortcuts work
        // once the focus is in the tab, and as a tab opens or closes.
        final org.eclipse.swt.widgets.Listener focusFilter = event -> applyActiveTabState();
        shell.getDisplay().addFilter(SWT.FocusIn, focusFilter);
        connection.addListener(SWT.Modify, event -> applyActiveTabState());
        menuBar.addDisposeListener(event -> event.display.removeFilter(SWT.FocusIn, focusFilter));
    }

    /**
     * Applies the menu state of the selected tab (applyMenuState). The tab decides the Visual
     * Query Builder (a collection, view or IntelliShell tab), the AI helper and the document view
     * modes; the items that follow the connection tree's selection keep what their menu set when
     * it last opened, and the Load, Save, history and refresh items stay enabled (naming scripts
     * for an IntelliShell tab, queries otherwise). The View menu's tab items (Close Tab, Next
     * Tab...) are enabled while a tab is open, so their keys work. Load query and Save query
     * (as) are enabled where the selected tab has queries to load and save.
     */
    void applyActiveTabState() {
        if (menuBar == null || menuBar.isDisposed() || connection == null || connection.isDisposed()) {
            return;
        }
        final OptionsBuilder options = new OptionsBuilder().enableOption7().enableOption8().enableOption9().enableOption12();
        options.option10 = connection.getViewTabs().getSelectedView() instanceof ModelOwner || sqlTabOf(connection.getViewTabs()) != null;
        options.option11 = options.option14 = appWindow.findTab(connection, app.eldanex.gui.handlers.IntelliShellComposite.class) != null;
        options.option1 = SwtUtils.isNullOrDisposed(openCollectionTabItem) || openCollectionTabItem.getEnabled();
        options.option2 = SwtUtils.isNullOrDisposed(aggregationItem) || aggregationItem.getEnabled();
        options.option3 = SwtUtils.isNullOrDisposed(openIntelliShellItem) || openIntelliShellItem.getEnabled();
        options.option5 = SwtUtils.isNullOrDisposed(mapReduceItem) || mapReduceItem.getEnabled();
        final boolean queryTab = appWindow.findTab(connection, BaseTab.class) != null
                || appWindow.findTab(connection, app.eldanex.gui.handlers.IntelliShellComposite.class) != null;
        options.option6 = queryTab;
        options.option15 = appWindow.getDocumentsView(connection) != null;
        options.setOption17(queryTab || appWindow.findTab(connection, t3.eldanex.gui.aggregation.AggregationController.class) != null);
        applyMenuState(options);
        getQueryMenu().setSplitItemsEnabled(connection.getActiveItem() != null, connection.getActiveItem() != null);
    }

    public void create() {
        this.createMenuBar(connection.getShell());
    }

    /** File menu "Connection Manager...". */
    void showConnectionManager() {
        appWindow.openConnectionManager();
    }

    /** File menu "Export...": the export wizard. */
    void showExportWizard() {
        appWindow.openExport();
    }

    /** File menu "Import...": the import wizard. */
    void showImportWizard() {
        appWindow.openImport();
    }

    public void refresh() {
        if (!menuBar.isDisposed() && !appWindow.isClosing()) {
            // Skip the rebuild when both the previous and the current edition are non-free, or
            // when the edition has not changed. Only a switch into or out of Edition.FREE tears
            // the menus down and rebuilds them, because feature-gated items are created or omitted
            // at build time.
            if ((licenseState != Edition.FREE
                    && FeatureFlags2.getInstance().getEdition() != Edition.FREE)
                    || licenseState == FeatureFlags2.getInstance().getEdition()) {
                return;
            }
            // Only the top-level items are disposed here. Disposing a cascade item also disposes
            // its drop-down, so the bar is left empty before buildMenus appends the new cascades
            // in order.
            for (final MenuItem item : menuBar.getItems()) {
                item.dispose();
            }
            // Reset the tri-state so the next File menu update rebuilds the server items from
            // scratch instead of assuming a single or multi layout.
            multipleServers = null;
            buildMenus();
        }
    }

    private void buildMenus() {
        // Record the edition this build used; refresh compares against it to decide whether a
        // rebuild is needed.
        licenseState = FeatureFlags2.getInstance().getEdition();
        buildFileMenu();
        this.serverMenu = new EditMenuBuilder(appWindow, menuBar, () -> getConnection(), shortcutTable);
        this.serverMenu.install();
        dataMenu = new DatabaseMenuBuilder(appWindow, menuBar, this::getConnection, () -> isConnected());
        dataMenu.buildDatabaseMenu();
        buildCollectionMenu();
        buildIndexMenu();
        toolsMenu = new DocumentMenuBuilder(appWindow, menuBar, this::getConnection);
        toolsMenu.buildDocumentMenu();
        savedMenu = new SavedMenuBuilder(appWindow, menuBar, this::getConnection, () -> isConnected());
        savedMenu.build();
        queryMenu = new ViewMenuBuilder(appWindow, menuBar, this::getConnection, shortcutTable);
        queryMenu.createItems();
        buildHelpMenu();
        // This must run last, after every builder has appended its items. It strips the trailing
        // separators that MenuUtils.addTrailingSeparator leaves behind and drops cascades that
        // ended up empty because their feature flags were off.
        removeEmptyCascades();
    }

    void buildFileMenu() {
        final Menu cascade = MenuItemFactory.createCascade(menuBar, "&File");

        buildConnectItem(connectEnabled, cascade);

        MenuUtils.addTrailingSeparator(cascade);

        ActionMenuItem addDatabaseItem = MenuItemFactory.createActionItem(cascade, "&Add Database...", appWindow::addDatabase, SWT.PUSH);

        MenuUtils.addTrailingSeparator(cascade);

        openIntelliShellItem = buildIntelliShellItem(cascade);

        openSqlItem = buildSqlItem(cascade);
        this.openTasksItem = buildTasksItem(cascade);
        searchInItem = buildSearchInItem(cascade);
        ActionMenuItem sqlConnectionsItem = buildSqlConnectionsItem(cascade);
        MenuUtils.addTrailingSeparator(cascade);

        loadMenuItem = buildLoadMenu(cascade);
        saveMenuItem = buildSaveMenu(cascade);

        MenuUtils.addTrailingSeparator(cascade);

        // When the feature is off the field is null. SwtUtils.isDisposed is used on it later to
        // skip the charts item in both the single-server and multi-server layouts.
        if (FeatureFlags2.isEnabled(Feature.SERVER_STATUS_CHARTS)) {
            serverStatusChartsItem = new ActionMenuItem(cascade, SWT.PUSH);
            serverStatusChartsItem.setText("Server Status &Charts");
        } else {
            serverStatusChartsItem = null;
        }

        // These items get no listener here. Their listeners or submenus are attached later by
        // addSingleServerItems or addMultiServerItems once the File menu learns the selection.
        serverStatusItem = new ActionMenuItem(cascade, SWT.PUSH);
        serverStatusItem.setText("Server Stat&us");

        serverBuildInfoItem = new ActionMenuItem(cascade, SWT.PUSH);
        serverBuildInfoItem.setText("Server &Build Info");

        buildExitOrMacItems(connectEnabled, cascade);

        // The listener receives addDatabaseItem and sqlConnectionsItem directly because they are
        // not kept as fields. sqlConnectionsItem may be null when SQL import is disabled.
        cascade.addMenuListener(new FileMenuListener(this, addDatabaseItem, cascade, sqlConnectionsItem));
    }

    /**
     * This rebuilds the server status items to match how many direct-auth servers the first
     * selected tree node holds. There is one plain item for zero or one server, and a submenu per
     * item for more than one.
     */
    void updateServerItems(final Menu cascade, ConnectionSelection connectionSelection) {
        final Object[] objects = Arrays.stream(connectionSelection.
                getSelectedItems()).map(Widget::getData).toArray();
        TreeNode node = null;
        // Only the first selected item is inspected. The node is dereferenced below whatever the
        // selection holds.
        if (objects.length > 0) {
            node = (TreeNode) objects[0];
        }

        final List<AuthMethod> serverItems = (List<AuthMethod>) node.getConnection().getServers()
                .stream()
                .filter(authMethod -> authMethod instanceof ServerAuthMethod)
                .collect(Collectors.toList());

        final int size = serverItems.size();

        // multipleServers is tri-state. A null value means the server items have not been laid out
        // yet, so the first call always installs one of the two layouts.
        boolean switchMenu = Boolean.TRUE.equals(multipleServers);

        // The layout switches only when it actually changes. For example, with size 3 and the
        // current layout single (or null), the items become cascades. With size 1 and the current
        // layout multi, they become plain items again. Otherwise the existing items are kept.
        if (!switchMenu && size > 1) {
            addMultiServerItems(cascade, serverItems);
        } else if (multipleServers == null || (switchMenu && size <= 1)) {
            addSingleServerItems(cascade);
        }
    }

    /**
     * This turns the server status items into PUSH items whose listeners act on the current
     * connection. Each item is replaced rather than restyled, because an SWT item's style is fixed
     * at creation.
     */
    private void addSingleServerItems(final Menu cascade) {
        multipleServers = false;

        if (!SwtUtils.isDisposed(serverStatusChartsItem)) {
            serverStatusChartsItem = replaceMenuItem(cascade, serverStatusChartsItem, SWT.PUSH);

            serverStatusChartsItem.addSelectionListener(new AppWindowOpenListener(this));
        }

        serverStatusItem = replaceMenuItem(cascade, serverStatusItem, SWT.PUSH);
        serverStatusItem.addSelectionListener(new ServerStatusListener(this));

        serverBuildInfoItem = replaceMenuItem(cascade, serverBuildInfoItem, SWT.PUSH);
        serverBuildInfoItem.addSelectionListener(new ServerBuildInfoListener(this));
    }

    /**
     * This turns each server status item into a cascade and lists every direct-auth server under
     * it. For example, with 2 servers, each cascade gets 2 entries named after them, each with a
     * listener bound to that server.
     */
    private void addMultiServerItems(final Menu cascade, final List<AuthMethod> serverItems) {
        multipleServers = true;

        // This stays null when the charts feature is off, which makes the loop below skip the
        // chart entries.
        Menu serverChartsMenu = null;

        if (!SwtUtils.isDisposed(serverStatusChartsItem)) {
            serverStatusChartsItem = replaceMenuItem(cascade, serverStatusChartsItem, SWT.CASCADE);
            serverChartsMenu = new Menu(serverStatusChartsItem);

            serverStatusChartsItem.setMenu(serverChartsMenu);
        }

        // create the 'Server Status' menu
        serverStatusItem = replaceMenuItem(cascade, serverStatusItem, SWT.CASCADE);
        final Menu serverStatusMenu = new Menu(serverStatusItem);
        serverStatusItem.setMenu(serverStatusMenu);

        // create the 'Server Build Info' menu
        serverBuildInfoItem = replaceMenuItem(cascade, serverBuildInfoItem, SWT.CASCADE);
        final Menu serverBuildInfoMenu = new Menu(serverBuildInfoItem);
        serverBuildInfoItem.setMenu(serverBuildInfoMenu);

        // create the sub-menu items in the menus just created
        for (final AuthMethod serverItem : serverItems) {
            if (null != serverChartsMenu) {
                final MenuItem serverStatusChartsServerItem = new MenuItem(serverChartsMenu, SWT.PUSH);
                serverStatusChartsServerItem.setText(serverItem.getName());

                serverStatusChartsServerItem.addSelectionListener(new ServerItemListener(this, serverItem));
            }

            final MenuItem serverStatusServerItem = new MenuItem(serverStatusMenu, SWT.PUSH);
            serverStatusServerItem.setText(serverItem.getName());
            serverStatusServerItem.addSelectionListener(new ServerStatusItemListener(this, serverItem));

            final MenuItem serverBuildInfoServerItem = new MenuItem(serverBuildInfoMenu, SWT.PUSH);
            serverBuildInfoServerItem.setText(serverItem.getName());
            serverBuildInfoServerItem.addSelectionListener(new BuildInfoItemListener(this, serverItem));
        }
    }

    /**
     * SWT cannot change an item's style after creation, so this copies the caption, disposes the
     * item and creates a new one at the same index. Listeners, image and submenu are not carried
     * over, and callers must re-add them. The index must be read before dispose, because disposing
     * shifts the following items left.
     */
    private ActionMenuItem replaceMenuItem(Menu cascade, ActionMenuItem menuItem, int style) {
        int chartsItemIndex = Arrays.asList(cascade.getItems()).indexOf(menuItem);
        final String caption = menuItem.getText();
        menuItem.dispose();
        menuItem = new ActionMenuItem(cascade, style, chartsItemIndex);
        menuItem.setText(caption);
        return menuItem;
    }

    void buildCollectionMenu() {
        final Menu cascade = MenuItemFactory.createCascade(menuBar, "Co&llection");
        openCollectionTabItem = buildOpenCollectionTabItem(cascade);
        aggregationItem = buildAggregationItem(cascade);
        mapReduceItem = buildMapReduceItem(cascade);
        MenuUtils.addTrailingSeparator(cascade);
        DocumentItems documentItems = buildDocumentItems(cascade);
        MenuUtils.addTrailingSeparator(cascade);

        visualQueryBuilderItem = buildVqbItem(cascade);

        aiHelperItem = buildAiHelperItem(cascade);
        MenuUtils.addTrailingSeparator(cascade);

        buildExportItems(cascade);

        MenuUtils.addTrailingSeparator(cascade);

        buildIndexItems(cascade);

        MenuUtils.addTrailingSeparator(cascade);

        QueryItems queryItems = buildQueryItems(cascade);
        MenuUtils.addTrailingSeparator(cascade);

        CollectionManagementItems collectionManagementItems = buildCollectionManagementItems(cascade);
        final CollectionMenuListener collectionMenuListener = new CollectionMenuListener(this, documentItems, queryItems, collectionManagementItems, cascade);
        cascade.addMenuListener(collectionMenuListener);
    }

    /**
     * This relabels and enables "Copy" according to whether the active or selected item is a view.
     * pluralize gets the negated collection flag as its second argument.
     */
    protected void updateCopyCollectionItem(SelectionState active, SelectionState selected, boolean viewTabs, SelectionState model) {
        SelectionState selection = active;

        if (selection.view || selected.view) {
            SwtUtils.setText(copyCollectionItem, "Cop&y " + DateFormatter.pluralize("Collection", !selection.collection));
            SwtUtils.setEnabled(copyCollectionItem, viewTabs);
        } else if (model.view) {
            SwtUtils.setText(copyCollectionItem, "Cop&y " + DateFormatter.pluralize("View", !model.collection));
            SwtUtils.setEnabled(copyCollectionItem, viewTabs);
        } else {
            SwtUtils.setText(copyCollectionItem, "Cop&y Collection");
            SwtUtils.setEnabled(copyCollectionItem, false);
        }

        ShortcutUtils.setMenuAccelerator(copyCollectionItem, ActionId.MAIN_MENU_COLLECTION_COPY);
    }

    void updateOpenTabItems(SelectionState active, SelectionState selected, SelectionState model, boolean viewTabs) {
        SelectionState selection = active;

        if (selection.viewTab) {
            SwtUtils.setText(openCollectionTabItem, "&Open View Tab");
        } else if (selected.viewTab || model.viewTab) {
            SwtUtils.setText(openCollectionTabItem, "&Open Collection Tab");
        } else {
            SwtUtils.setText(openCollectionTabItem, "&Open Collection Tab");
        }
        // The enablement comes from MenuItemFactory.openTabText, not from the label branches
        // above. The last two branches set the same text.
        SwtUtils.setEnabled(openCollectionTabItem, MenuItemFactory.openTabText(viewTabs, active, selected, model));
    }

    @NotNull
    private CollectionManagementItems buildCollectionManagementItems(Menu header) {
        ActionMenuItem renameCollectionItem = MenuItemFactory.createActionItem(header, "Rena&me Collection...", appWindow::renameCollection, SWT.PUSH);
        ActionMenuItem duplicateCollectionItem = MenuItemFactory.createActionItem(header, "D&uplicate Collection", appWindow::duplicateCollection, SWT.PUSH);
        ActionMenuItem clearCollectionItem = MenuItemFactory.createActionItem(header, "C&lear Collection", appWindow::clearCollection, SWT.PUSH);
        ActionMenuItem dropCollectionItem = MenuItemFactory.createActionItem(header, "D&rop Collection", appWindow::dropCollection, SWT.PUSH);
        return new CollectionManagementItems(renameCollectionItem, duplicateCollectionItem, clearCollectionItem, dropCollectionItem);
    }

    @NotNull
    private QueryItems buildQueryItems(Menu header) {
        ActionMenuItem queryProfilerItem = MenuItemFactory.createQueryProfilerItem(header, AiHelperTelemetry.INSTANCE::logQueryProfilerFromShellMenuCollection);
        ActionMenuItem collectionStatsItem = MenuItemFactory.createActionItem(header, "S&how Collection Statistics", appWindow::showCollectionStatistics, SWT.PUSH);
        ActionMenuItem maskCollectionItem = addFeatureItem(header, "&Mask Collection/View", IconName.DataMasking, AppAction.DATA_MASKING);
        ActionMenuItem analyzeSchemaItem = buildAnalyzeSchemaItem(header);
        ActionMenuItem reschemaMenuItem = addFeatureItem(header, "Reschema...", IconName.Reschema, AppAction.RESCHEMA);
        ActionMenuItem compareItem = buildCompareItem(header);
        return new QueryItems(queryProfilerItem, collectionStatsItem, maskCollectionItem, analyzeSchemaItem, reschemaMenuItem, compareItem);
    }

    @NotNull
    private DocumentItems buildDocumentItems(Menu header) {
        ActionMenuItem insertItem = buildInsertDocumentItem(header);
        ActionMenuItem updateDialogItem = MenuItemFactory.createActionItem(header, "Update Dialog...", () -> {
            final AbstractDocumentsView documentsView = appWindow.findDocumentView(connection);

            if (documentsView != null) {
                documentsView.openUpdateDialog(false);
            }
        }, SWT.PUSH);

        ActionMenuItem deleteDialogItem = MenuItemFactory.createActionItem(header, "Delete Dialog...", () -> {
            final AbstractDocumentsView documentsView = appWindow.findDocumentView(connection);

            if (documentsView != null) {
                documentsView.openDeleteDialog(false);
            }
        }, SWT.PUSH);
        return new DocumentItems(insertItem, updateDialogItem, deleteDialogItem);
    }

    private void buildIndexItems(Menu header) {
        addIndexItem = MenuItemFactory.createActionItem(header, "Add &Index...", appWindow::addIndex, SWT.PUSH);
        addValidatorItem = MenuItemFactory.createFeatureItem(header, "Add / Edit &Validator...", Feature.ADD_EDIT_VALIDATORS, () -> {
            AiHelperTelemetry.INSTANCE.logValidatorOpen("shellMenu");
            appWindow.openValidatorEditor();
        });
        addViewItem = MenuItemFactory.createFeatureItem(header, "Add Vie&w Here...", Feature.AGGREGATION_EDITOR, () -> appWindow.getActiveCollectionView().createView());
    }

    private void buildExportItems(Menu header) {
        exportItem = MenuItemFactory.createActionItem(header, "&Export...", () -> appWindow.getActiveCollectionView().exportCollection(), SWT.PUSH);
        importItem = MenuItemFactory.createActionItem(header, "&Import...", () -> appWindow.importCollection(connection.getTabFolder()), SWT.PUSH);
        this.copyCollectionItem = MenuItemFactory.createFeatureItem(header, "Cop&y Collection", Feature.COPY_CONNECTION_TREE_ITEMS, () -> {
            appWindow.getActiveCollectionView().copyCollection();
        });
    }

    void buildIndexMenu() {
        final Menu cascade = MenuItemFactory.createCascade(menuBar, "&Index");
        final ActionMenuItem editIndexItem = MenuItemFactory.createActionItem(cascade, "&Edit Index...", appWindow::editIndex, SWT.PUSH);
        final ActionMenuItem viewIndexDetailsItem = MenuItemFactory.createActionItem(cascade, "&View details", appWindow::viewIndexDetails, SWT.PUSH);
        final ActionMenuItem copyIndexItem = MenuItemFactory.createFeatureItem(cascade, "Cop&y Index", Feature.COPY_CONNECTION_TREE_ITEMS, () -> {
            appWindow.getActiveCollectionView().copyIndex();
        });
        final ActionMenuItem dropIndexItem = MenuItemFactory.createActionItem(cascade, "&Drop Index", () -> {
            appWindow.dropIndex();
        }, SWT.PUSH);
        final ActionMenuItem hideIndexItem = MenuItemFactory.createActionItem(cascade, "&Hide Index", () -> {
            appWindow.setIndexHidden(true);
        }, SWT.PUSH);
        final ActionMenuItem unhideIndexItem = MenuItemFactory.createActionItem(cascade, "&UnHide Index", () -> {
            appWindow.setIndexHidden(false);
        }, SWT.PUSH);

        final IndexMenuListener indexMenuListener =
                new IndexMenuListener(this, editIndexItem, viewIndexDetailsItem, copyIndexItem, dropIndexItem, hideIndexItem, unhideIndexItem);
        cascade.addMenuListener(indexMenuListener);
    }

    void buildHelpMenu() {
        final Menu cascade = MenuItemFactory.createCascade(menuBar, "&Help");

        // The license entry, What's New, tutorials and documentation links are all left out when
        // ROBO is enabled.
        if (!FeatureFlags.ROBO.isEnabled()) {
            MenuItemFactory.createActionItem(cascade, "My &License", () -> HelpDispatcher.open(connection.getShell(), HelpTopic.PROFILE_AND_LICENSE), SWT.PUSH);
        }

        if (FeatureFlags2.getInstance().isTrialExpired()) {
        }

        // On macOS, About is not added here; buildExitOrMacItems routes it through the Cocoa
        // application menu instead.
        if (!Platform2.isMac()) {
            MenuUtils.addTrailingSeparator(cascade);
            MenuItemFactory.createActionItem(cascade, "&About...", () -> appWindow.showAbout(connection.getShell()), SWT.PUSH);
        }

        MenuUtils.addTrailingSeparator(cascade);

        quickstartItem = MenuItemFactory.createActionItem(cascade, "Quickstart", () -> AppWindow.getInstance().showQuickstart(true), SWT.PUSH);
        // Applies the preference state straight away. updateQuickstartItem is also public so the
        // state can be re-synced when preferences change.
        updateQuickstartItem();

        if (!FeatureFlags.ROBO.isEnabled()) {
            MenuItemFactory.createActionItem(cascade, "What's New", () -> WhatsNewDialog.show(connection.getTabFolder()), SWT.PUSH);
        }

        buildCheckUpdatesItem(cascade);

        // support links, only with toolbar variant B
        if (AppPreferences.getInstance().get(PreferenceKey.GlobalToolbar).equals("B")) {
            MenuUtils.addTrailingSeparator(cascade);

            addLinkItem(cascade, "Contact Support", ExternalLinks.CONTACT_SUPPORT);
            addLinkItem(cascade, "Submit a Feature Request", ExternalLinks.FEATURE_REQUEST);
            addLinkItem(cascade, "Submit Feedback", ExternalLinks.FEEDBACK);
        }

        if (!FeatureFlags.ROBO.isEnabled()) {
            MenuUtils.addTrailingSeparator(cascade);
            buildTutorialsMenu(cascade);
            addLinkItem(cascade, "Knowledge Base", ExternalLinks.KNOWLEDGE_BASE);

            MenuUtils.addTrailingSeparator(cascade);

            addLinkItem(cascade, "How to Set Up Your Nimbus Licenses", ExternalLinks.LICENSE_SETUP);
            addLinkItem(cascade, "Getting Started with " + FeatureFlags2.getProductName(), ExternalLinks.GETTING_STARTED);
            addLinkItem(cascade, "How to Query MongoDB with SQL", ExternalLinks.SQL_QUERY_GUIDE);
            addLinkItem(cascade, "Migration From SQL", ExternalLinks.MIGRATION_FROM_SQL);
        }
    }

    /**
     * For each top-level cascade, this removes at most one trailing separator and then disposes
     * the cascade if nothing is left. A separator-only menu is therefore reduced to empty and then
     * removed. Two consecutive trailing separators would leave one behind.
     */
    public void removeEmptyCascades() {
        for (final MenuItem item : menuBar.getItems()) {
            if ((item.getStyle() & SWT.CASCADE) != 0) {
                final Menu menu = item.getMenu();

                // Guard against getItem(-1) on an empty menu.
                if (menu.getItemCount() != 0) {
                    final MenuItem lastItem = menu.getItem(menu.getItemCount() - 1);

                    if ((lastItem.getStyle() & SWT.SEPARATOR) != 0) {
                        // delete trailing separators
                        lastItem.dispose();
                    }
                }

                if (menu.getItemCount() == 0) {
                    // delete all empty cascade menus
                    item.dispose();
                }
            }
        }
    }

    /**
     * Update the quickstart item enabled & tooltip states based on the current settings.
     */
    public void updateQuickstartItem() {
        // The item may already be gone after a menu rebuild or shell close.
        if (SwtUtils.isDisposed(quickstartItem)) {
            return;
        }

        quickstartItem.setEnabled(AppPreferences.getInstance().isQuickstartEnabled());
        // The tooltip is set only when disabling and is never cleared, so it stays on the item
        // after the item is re-enabled.
        if (!quickstartItem.getEnabled()) {
            quickstartItem.setToolTipText("Disabled in Preferences");
        }
    }

    /**
     * Apply the given menu state options to our menu item states
     *
     * @param options the menu item options
     */
    public void applyMenuState(final OptionsBuilder options) {

        setOpenCollectionTabEnabled(options.option1);
        setAggregationEnabled(options.option2);
        setIntelliShellEnabled(options.option3);
        setMapReduceEnabled(options.option5);
        setVqbEnabled(options.option6);
        setAiHelperEnabled(options.option17);
        getQueryMenu().setHistoryEnabled(options.option7 || options.option3 || options.option4 || options.option2);
        getQueryMenu().setRefreshViewEnabled(options.option8);
        // Load and Save are enabled if any of options 9 to 12 is set. setLoadFileEnabled and
        // setLoadQueryEnabled below may also force Load on, but never turn it off, so this call
        // must come first.
        setLoadSaveEnabled(options.option9 || options.option10 || options.option11 || options.option12);
        setSaveFileEnabled(options.option9);
        setSaveQueryEnabled(options.option10 || options.option11, options.option11);
        setLoadFileEnabled(options.option9 || options.option13 || options.option14);
        setLoadQueryEnabled(options.option10 || options.option11 || options.option13 || options.option14,
                options.option11 || options.option14);
        setTaskItemsEnabled(options.option12);

        getQueryMenu().setViewModeItemsEnabled(options.option15);
    }

    /**
     * Sets whether the 'open/close collection view' item is enabled.
     *
     * @param enabled true if enabled, false if disabled.
     */
    public void setOpenCollectionTabEnabled(final boolean enabled) {
        SwtUtils.setEnabled(openCollectionTabItem, enabled);
    }

    /**
     * Sets whether the 'open aggregation editor' item is enabled.
     *
     * @param enabled true if enabled, false if disabled.
     */
    public void setAggregationEnabled(final boolean enabled) {
        SwtUtils.setEnabled(aggregationItem, enabled);
    }


    /**
     * Sets whether the 'open Intellishell' item is enabled.
     *
     * @param enabled <code>true</code> if enabled, <code>false</code> if disabled.
     */
    public void setIntelliShellEnabled(final boolean enabled) {
        SwtUtils.setEnabled(openIntelliShellItem, enabled);
    }

    /**
     * Sets whether the 'open Sql' item is enabled.
     *
     * @param enabled <code>true</code> if enabled, <code>false</code> if disabled.
     */
    public void setSqlEnabled(final boolean enabled) {
        SwtUtils.setEnabled(openSqlItem, enabled);
    }

    /**
     * Sets whether the 'open Tasks' item is enabled.
     *
     * @param enabled <code>true</code> if enabled, <code>false</code> if disabled.
     */
    public void setTasksEnabled(final boolean enabled) {
        SwtUtils.setEnabled(openTasksItem, enabled);
    }

    /**
     * Sets whether the 'open map reduce' item is enabled.
     *
     * @param enabled true if enabled, false if disabled.
     */
    public void setMapReduceEnabled(final boolean enabled) {
        SwtUtils.setEnabled(mapReduceItem, enabled);
    }

    /**
     * Sets whether the VQB menu item is enabled.
     *
     * @param enabled true if enabled, false if disabled.
     */
    public void setVqbEnabled(final boolean enabled) {
        SwtUtils.setEnabled(visualQueryBuilderItem, enabled);
    }

    /**
     * Sets whether the AI Helper menu item is enabled.
     *
     * @param enabled true if enabled, false if disabled.
     */
    public void setAiHelperEnabled(final boolean enabled) {
        SwtUtils.setEnabled(aiHelperItem, enabled);
    }

    /**
     * Sets whether the 'load' and 'save' menus are enabled.
     *
     * @param enabled true if enabled, false if disabled
     */
    public void setLoadSaveEnabled(final boolean enabled) {
        SwtUtils.setEnabled(loadMenuItem, enabled);
        SwtUtils.setEnabled(saveMenuItem, enabled);
    }

    /**
     * Sets whether the 'save file' and 'save file as' are enabled.
     *
     * @param enabled true if enabled, false if disabled
     */
    public void setSaveFileEnabled(final boolean enabled) {
        SwtUtils.setEnabled(saveFileItem, enabled);
        SwtUtils.setEnabled(saveFileAsItem, enabled);
    }

    /**
     * Sets whether the 'load file' is enabled.
     *
     * @param enabled true if enabled, false if disabled
     */
    public void setLoadFileEnabled(final boolean enabled) {
        // Enabling a child forces the parent Load cascade on so the item is reachable. Disabling a
        // child leaves the parent's state unchanged.
        if (enabled) {
            SwtUtils.setEnabled(loadMenuItem, true);
        }
        SwtUtils.setEnabled(loadFileItem, enabled);
    }

    /**
     * Sets whether the 'save query', 'save query as', 'save script' and 'save script as' are enabled.
     *
     * @param enabled {@code true} if enabled, {@code false} if disabled
     * @param isScriptEditor {@code true} if the tab is a script editor
     */
    public void setSaveQueryEnabled(final boolean enabled, boolean isScriptEditor) {
        SwtUtils.setEnabled(saveQueryItem, enabled);
        SwtUtils.setEnabled(saveQueryAsItem, enabled);
        SwtUtils.setText(saveQueryItem, isScriptEditor ? "&Save script" : "&Save query");
        SwtUtils.setText(saveQueryAsItem, isScriptEditor ? "Save script &as" : "Save query &as");
    }

    /**
     * Sets whether the 'load query' is enabled.
     *
     * @param enabled {@code true} if enabled, {@code false} if disabled
     * @param isScriptEditor {@code true} if the tab is a script editor
     */
    public void setLoadQueryEnabled(final boolean enabled, boolean isScriptEditor) {
        // Same rule as setLoadFileEnabled: a child can only switch the parent Load cascade on,
        // never off.
        if (enabled) {
            SwtUtils.setEnabled(loadMenuItem, true);
        }
        SwtUtils.setEnabled(loadQueryItem, enabled);
        SwtUtils.setText(loadQueryItem, isScriptEditor ? "&Load script" : "&Load query");
    }

    /**
     * Sets whether the task items are enabled.
     *
     * @param enabled true if enabled, false if disabled
     */
    public void setTaskItemsEnabled(final boolean enabled) {
        SwtUtils.setEnabled(loadTaskItem, enabled);
        SwtUtils.setEnabled(saveTaskItem, enabled);
        SwtUtils.setEnabled(saveTaskAsItem, enabled);
    }

    /**
     * Get the builder for the 'Query' menu
     *
     * @return the query menu item builder
     */
    public ViewMenuBuilder getQueryMenu() {
        return queryMenu;
    }

    /**
     * Sets the connection.
     *
     * @param connection the new connection
     */
    public void setConnection(final ConnectionPicker connection) {
        this.connection = connection;
    }

    /**
     * Is connected.
     *
     * @return true, if connected
     */
    public boolean isConnected() {
        // The connection may be null or closed. The builder lambdas passed to the sub-menu
        // builders call this lazily, so they always see the current connection.
        return connection != null && connection.isOpen();
    }

    /**
     * Gets the shortcut table.
     *
     * @return the shortcut table
     */
    public ShortcutTable getShortcutTable() {
        return shortcutTable;
    }

    /**
     * Create the 'Connect' menu item (separate method for reuse)
     *
     * @param enabled true if enabled, false if disabled
     * @param parent  the parent menu
     * @return The new connect item
     */
    protected ActionMenuItem buildConnectItem(final boolean enabled, final Menu parent) {
        // connection related items
        final ActionMenuItem connect = MenuItemFactory.createItem(parent, "Co&nnect...");

        ShortcutUtils.bindAccelerator(connect, ActionId.MAIN_MENU_FILE_CONNECT, shortcutTable);
        connect.addSelectionListener(new ShowPanelListener(this));
        connect.setEnabled(enabled);
        return connect;
    }

    /**
     * Construct the 'load' menu for queries, tasks and files
     *
     * @param cascade the parent menu
     * @return the newly created 'load' menu
     */
    protected ActionMenuItem buildLoadMenu(final Menu cascade) {

        // The drop-down is created first and attached after the cascade item exists. The child
        // item builders may return null when their features are off, which leaves the
        // corresponding fields null.
        final Menu loadMenu = new Menu(cascade);
        final ActionMenuItem loadMenuItem = new ActionMenuItem(cascade, SWT.CASCADE);

        loadMenuItem.setImage(IconFactory.getIcon(IconName.Open));
        loadMenuItem.setText("&Load");
        loadMenuItem.setMenu(loadMenu);

        loadQueryItem = buildLoadQueryItem(loadMenu);
        loadFileItem = buildLoadFileItem(loadMenu);
        loadTaskItem = buildLoadTaskItem(loadMenu);

        return loadMenuItem;
    }

    /**
     * Construct the 'save' menu for queries, tasks and files
     *
     * @param cascade the parent menu
     * @return the newly created 'save' menu
     */
    protected ActionMenuItem buildSaveMenu(final Menu cascade) {

        final Menu saveMenu = new Menu(cascade);
        final ActionMenuItem saveMenuItem = new ActionMenuItem(cascade, SWT.CASCADE);

        saveMenuItem.setImage(IconFactory.getIcon(IconName.Save));
        saveMenuItem.setText("&Save");
        saveMenuItem.setMenu(saveMenu);

        saveQueryItem = buildSaveQueryItem(saveMenu);
        saveQueryAsItem = buildSaveQueryAsItem(saveMenu);

        MenuUtils.addTrailingSeparator(saveMenu);

        saveFileItem = buildSaveFileItem(saveMenu);
        saveFileAsItem = buildSaveFileAsItem(saveMenu);

        MenuUtils.addTrailingSeparator(saveMenu);

        saveTaskItem = buildSaveTaskItem(saveMenu);
        saveTaskAsItem = buildSaveTaskAsItem(saveMenu);

        return saveMenuItem;
    }

    /**
     * Create the 'load file' item (separate method for reuse)
     *
     * @param parent the parent menu
     * @return the newly created item
     */
    protected ActionMenuItem buildLoadFileItem(final Menu parent) {

        // load items
        final ActionMenuItem loadFileItem = MenuItemFactory.createItem(parent, "&Load file");

        loadFileItem.setImage(IconFactory.getIcon(IconName.OpenFile));
        loadFileItem.addSelectionListener(new CopyConnectionListener(this));
        ShortcutUtils.bindAccelerator(loadFileItem, ActionId.MAIN_MENU_FILE_OPEN_FILE, shortcutTable);

        return loadFileItem;
    }

    /**
     * Create the 'load query' item (separate method for reuse)
     *
     * @param parent the parent menu
     * @return the newly created item
     */
    protected ActionMenuItem buildLoadQueryItem(final Menu parent) {
        // Returns null when the feature is off. Every later use of this field goes through
        // SwtUtils, which callers rely on to tolerate null.
        if (!FeatureFlags2.isEnabled(Feature.SAVED_QUERIES_AND_HISTORY)) {
            return null;
        }

        final ActionMenuItem loadQueryItem = MenuItemFactory.createItem(parent, "&Load query");

        loadQueryItem.setImage(IconFactory.getIcon(IconName.Open));
        loadQueryItem.addListener(SWT.Selection, event -> {
            ActiveView activeView = connection.getViewTabs().getSelectedView();

            // A script connection chooser wraps the real view, so it is unwrapped before checking
            // whether the view can load a query.
            if (activeView instanceof ScriptConnectionChooser) {
                activeView = ((ScriptConnectionChooser) activeView).getView();
            }

            if (activeView instanceof QueryLoader) {
                ((QueryLoader) activeView).load();
            } else if (sqlTabOf(connection.getViewTabs()) != null) {
                sqlTabOf(connection.getViewTabs()).loadQuery();
            }
        });
        ShortcutUtils.bindAccelerator(loadQueryItem, ActionId.MAIN_MENU_QUERY_LOAD_QUERY, shortcutTable);

        return loadQueryItem;
    }

    /**
     * Create the 'load task' item (separate method for reuse)
     *
     * @param parent the parent menu
     * @return the newly created item
     */
    protected ActionMenuItem buildLoadTaskItem(final Menu parent) {
        if (!FeatureFlags2.isEnabled(Feature.TASKS)) {
            return null;
        }
        final ActionMenuItem loadTaskItem = MenuItemFactory.createItem(parent, "&Load task");

        loadTaskItem.setImage(IconFactory.getIcon(IconName.OpenTask));
        loadTaskItem.addListener(SWT.Selection, event -> {
            final TaskEditor taskEditor = taskEditorOf(connection.getViewTabs().getSelectedView());

            if (taskEditor != null) {
                taskEditor.load();
            }
        });
        ShortcutUtils.bindAccelerator(loadTaskItem, ActionId.MAIN_MENU_TASK_LOAD_TASK, shortcutTable);

        return loadTaskItem;
    }

    /**
     * Create the 'save file' item (separate method for reuse)
     *
     * @param parent the parent menu
     * @return the newly created item
     */
    protected ActionMenuItem buildSaveFileItem(final Menu parent) {

        final ActionMenuItem saveFileItem = MenuItemFactory.createItem(parent, "&Save file");

        saveFileItem.setImage(IconFactory.getIcon(IconName.SaveAsFile));
        saveFileItem.addSelectionListener(new ShowDocsListener(this));
        ShortcutUtils.bindAccelerator(saveFileItem, ActionId.MAIN_MENU_FILE_SAVE_FILE, shortcutTable);

        return saveFileItem;
    }

    /**
     * Create the 'save file as' item (separate method for reuse)
     *
     * @param parent the parent menu
     * @return the newly created item
     */
    protected ActionMenuItem buildSaveFileAsItem(final Menu parent) {

        final ActionMenuItem saveFileAsItem = MenuItemFactory.createItem(parent, "Save file &as");

        saveFileAsItem.setImage(IconFactory.getIcon(IconName.SaveAsFile));
        saveFileAsItem.addSelectionListener(new SaveFileAsListener(this));
        ShortcutUtils.bindAccelerator(saveFileAsItem, ActionId.MAIN_MENU_FILE_SAVE_FILE_AS, shortcutTable);

        return saveFileAsItem;
    }

    /** The selected SQL tab, which loads and saves its queries itself and is no active view; else null. */
    static app.eldanex.gui.bookmarks.ModelOwner sqlTabOf(t3.utils.swt.tabs.ViewTabFolder tabs) {
        org.eclipse.swt.custom.CTabItem item = tabs.getSelection();
        return item != null && item.getControl() instanceof app.eldanex.gui.bookmarks.ModelOwner sqlTab ? sqlTab : null;
    }

    /**
     * Create the 'save query' item (separate method for reuse)
     *
     * @param parent the parent menu
     * @return the newly created item
     */
    protected ActionMenuItem buildSaveQueryItem(final Menu parent) {
        if (!FeatureFlags2.isEnabled(Feature.SAVED_QUERIES_AND_HISTORY)) {
            return null;
        }

        final ActionMenuItem saveQueryItem = MenuItemFactory.createItem(parent, "&Save query");

        saveQueryItem.setImage(IconFactory.getIcon(IconName.Save));
        saveQueryItem.addListener(SWT.Selection, event -> {
            final ActiveView activeView = connection.getViewTabs().getSelectedView();

            if (activeView instanceof ModelOwner) {
                ((ModelOwner) activeView).save();
            } else if (sqlTabOf(connection.getViewTabs()) != null) {
                sqlTabOf(connection.getViewTabs()).saveQuery();
            }
        });
        ShortcutUtils.bindAccelerator(saveQueryItem, ActionId.MAIN_MENU_QUERY_SAVE_QUERY, shortcutTable);

        return saveQueryItem;
    }

    /**
     * Create the 'save query as' item (separate method for reuse)
     *
     * @param parent the parent menu
     * @return the newly created item
     */
    protected ActionMenuItem buildSaveQueryAsItem(final Menu parent) {
        if (!FeatureFlags2.isEnabled(Feature.SAVED_QUERIES_AND_HISTORY)) {
            return null;
        }

        final ActionMenuItem saveQueryAsItem = MenuItemFactory.createItem(parent, "Save query &as");

        saveQueryAsItem.setImage(IconFactory.getIcon(IconName.Save));
        saveQueryAsItem.addListener(SWT.Selection, event -> {
            final ActiveView activeView = connection.getViewTabs().getSelectedView();

            if (activeView instanceof ModelOwner) {
                ((ModelOwner) activeView).saveAs();
            } else if (sqlTabOf(connection.getViewTabs()) != null) {
                sqlTabOf(connection.getViewTabs()).saveQueryAs();
            }
        });
        ShortcutUtils.bindAccelerator(saveQueryAsItem, ActionId.MAIN_MENU_QUERY_SAVE_QUERY_AS, shortcutTable);

        return saveQueryAsItem;
    }

    /**
     * Create the 'save task' item (separate method for reuse)
     *
     * @param parent the parent menu
     * @return the newly created item
     */
    protected ActionMenuItem buildSaveTaskItem(final Menu parent) {
        if (!FeatureFlags2.isEnabled(Feature.TASKS)) {
            return null;
        }

        final ActionMenuItem saveTaskItem = MenuItemFactory.createItem(parent, "&Save task");

        saveTaskItem.setImage(IconFactory.getIcon(IconName.SaveAsTask));
        saveTaskItem.addListener(SWT.Selection, event -> {
            final TaskEditor taskEditor = taskEditorOf(connection.getViewTabs().getSelectedView());

            if (taskEditor != null) {
                taskEditor.saveTask();
            }
        });
        ShortcutUtils.bindAccelerator(saveTaskItem, ActionId.MAIN_MENU_TASK_SAVE_TASK, shortcutTable);
        return saveTaskItem;
    }

    /**
     * Create the 'save task as' item (separate method for reuse)
     *
     * @param parent the parent menu
     * @return the newly created item
     */
    protected ActionMenuItem buildSaveTaskAsItem(final Menu parent) {
        if (!FeatureFlags2.isEnabled(Feature.TASKS)) {
            return null;
        }

        final ActionMenuItem saveTaskAsItem = MenuItemFactory.createItem(parent, "Save task &as");

        saveTaskAsItem.setImage(IconFactory.getIcon(IconName.SaveAsTask));
        saveTaskAsItem.addListener(SWT.Selection, event -> {
            final TaskEditor taskEditor = taskEditorOf(connection.getViewTabs().getSelectedView());

            if (taskEditor != null) {
                taskEditor.saveTaskAs();
            }
        });
        ShortcutUtils.bindAccelerator(saveTaskAsItem, ActionId.MAIN_MENU_TASK_SAVE_TASK_AS, shortcutTable);

        return saveTaskAsItem;
    }

    /**
     * The task editor of a tab: the tab itself, or the task tool bar it holds (the task tabs keep
     * their load and save on it).
     */
    static TaskEditor taskEditorOf(final org.eclipse.swt.widgets.Control view) {
        if (view instanceof TaskEditor editor) {
            return editor;
        }
        if (view instanceof org.eclipse.swt.widgets.Composite composite && !composite.isDisposed()) {
            for (org.eclipse.swt.widgets.Control child : composite.getChildren()) {
                TaskEditor editor = taskEditorOf(child);
                if (editor != null) {
                    return editor;
                }
            }
        }
        return null;
    }

    /**
     * Create the 'search in' menu item (separate method for reuse)
     *
     * @param cascade the parent menu
     * @return the newly created item
     */
    private ActionMenuItem buildSearchInItem(final Menu cascade) {
        if (!FeatureFlags2.isEnabled(Feature.VALUE_SEARCH)) {
            return null;
        }

        final ActionMenuItem searchInItem = new ActionMenuItem(cascade, SWT.PUSH);

        searchInItem.setText("Search in...");
        ShortcutUtils.bindAccelerator(searchInItem, ActionId.MAIN_MENU_FILE_OPEN_VALUESEARCH, shortcutTable);
        searchInItem.setImage(IconFactory.getIcon(IconName.Search));
        searchInItem.addSelectionListener(new GroupSelectionListener(this));

        return searchInItem;
    }

    /**
     * Create the 'manage sql connections' menu item (separate method for reuse)
     *
     * @param cascade the parent menu
     * @return the newly created item
     */
    private ActionMenuItem buildSqlConnectionsItem(final Menu cascade) {
        if (!FeatureFlags2.isEnabled(Feature.SQL_IMPORT)) {
            return null;
        }

        final ActionMenuItem sqlConnectionsItem = new ActionMenuItem(cascade, SWT.PUSH);

        sqlConnectionsItem.setText("Manage S&QL Connections");
        sqlConnectionsItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(ignored -> AppWindow.getInstance().getSqlManager().open()));

        return sqlConnectionsItem;
    }

    /**
     * Build 'exit' / mac os x ui items
     *
     * @param parent the parent menu
     */
    protected void buildExitOrMacItems(final boolean enabled, final Menu parent) {

        // mac os x items, created via the cocoa bridge
        if (Platform2.isMac() && enabled) {

            // the menu bar has already been set up once
            if (menuBarSet) {
                return;
            }

            final CocoaUIEnhancer enhancer = new CocoaUIEnhancer(getAppTitle());
            final ShellActivateAction activate = new ShellActivateAction(this);
            final ActivateShellAction activateShell = new ActivateShellAction(this);

            enhancer.install(AppWindow.getShell().getDisplay(), event -> {
                // Each veto stage runs only if the previous one allowed closing. The window
                // confirmation comes first; when the session will not be restored, the open
                // connections are also asked. closeAll runs only if nothing vetoed.
                if (event.doit) {
                    event.doit = appWindow.confirmClose();
                }
                if (event.doit && !UserSettings.getInstance().shouldRestoreSession()) {
                    event.doit = ConnectionPicker.canCloseAll();
                }
                if (event.doit) {
                    appWindow.closeAll();
                }
            }, activate, activateShell);
        } else {
            MenuUtils.addTrailingSeparator(parent);

            final ActionMenuItem exitItem = MenuItemFactory.createItem(parent, "E&xit");
            ShortcutUtils.bindAccelerator(exitItem, ActionId.MAIN_MENU_FILE_EXIT, shortcutTable);
            exitItem.addSelectionListener(new ExitListener(this));
        }
    }

    @NotNull
    private static String getAppTitle() {
        String title = FeatureFlags2.getProductName();
        if (!FeatureFlags.ROBO.isEnabled()) {
            title += " for MongoDB";
        }
        return title;
    }

    /**
     * Construct the 'Open IntelliShell' item.
     *
     * @param cascade the parent menu
     * @return the new item
     */
    protected ActionMenuItem buildIntelliShellItem(final Menu cascade) {
        if (!FeatureFlags2.isEnabled(Feature.INTELLISHELL)) {
            return null;
        }

        final ActionMenuItem intelliShellItem = addActionItem(cascade, "Open Inte&lliShell", IconName.IntelliShell,
                ActionId.MAIN_MENU_FILE_OPEN_INTELLISHELL);

        intelliShellItem.addSelectionListener(new ShellMenuSelectionListener(this));

        return intelliShellItem;
    }

    protected ActionMenuItem buildTasksItem(final Menu cascade) {
        if (!FeatureFlags2.isEnabled(Feature.TASKS)) {
            return null;
        }

        final ActionMenuItem tasksItem = addActionItem(cascade, "Open &Tasks", IconName.Tasks, ActionId.MAIN_MENU_FILE_OPEN_TASKS);

        tasksItem.addSelectionListener(new TasksListener(this));

        return tasksItem;
    }

    /**
     * Construct the 'Open Sql' item.
     *
     * @param cascade the parent menu
     * @return the new item
     */
    protected ActionMenuItem buildSqlItem(final Menu cascade) {
        if (!FeatureFlags2.isEnabled(Feature.SQL_QUERY)) {
            return null;
        }

        final ActionMenuItem sqlItem = addActionItem(cascade, "Open S&QL", IconName.SQLQuery, ActionId.MAIN_MENU_FILE_OPEN_SQL);

        sqlItem.addSelectionListener(new SqlListener(this));

        return sqlItem;
    }


    /**
     * Build the 'compare' item
     *
     * @param cascade the parent menu
     * @return the newly created item
     */
    protected ActionMenuItem buildCompareItem(final Menu cascade) {
        ActionMenuItem menuItem = MenuItemFactory.createFeatureItem(cascade, "&Compare To...", Feature.COMPARE_AND_SYNC, appWindow::openCompareDialog);
        if (menuItem != null) {
            menuItem.setImage(IconFactory.getIcon(IconName.DCS));
        }
        return menuItem;
    }

    /**
     * Build the 'Analyze Schema' item.
     *
     * @param cascade the parent menu
     * @return The newly created item
     */
    protected ActionMenuItem buildAnalyzeSchemaItem(final Menu cascade) {
        ActionMenuItem menuItem = MenuItemFactory.createFeatureItem(cascade, "&Analyze Schema...", Feature.SCHEMA_EXPLORER, appWindow::openSchemaExplorer);
        if (menuItem != null) {
            menuItem.setImage(IconFactory.getIcon(IconName.SchemaExplorer));
        }
        return menuItem;
    }

    /**
     * Add a new feature armed menu item.
     *
     * @param cascade the parent menu
     * @param title   the menu item name
     * @param icon    the menu icon
     * @param action  the action to be taken on selection
     * @return The newly created item
     */
    protected ActionMenuItem addFeatureItem(final Menu cascade,
                                            final String title,
                                            final IconName icon,
                                            final AppAction action) {
        // An action with no feature is always shown. Otherwise the item is created only when the
        // feature is enabled, and null is returned when it is not.
        if (action.getAppFeature() == null || FeatureFlags2.isEnabled(action.getAppFeature())) {
            final ActionMenuItem menuItem = MenuItemFactory.createItem(cascade, title);

            menuItem.setImage(IconFactory.getIcon(icon));
            menuItem.addSelectionListener(new ViewSpecOpenListener(this, action));
            return menuItem;
        }

        return null;
    }

    /**
     * Construct the 'visual query builder' item.
     *
     * @param cascade the parent menu
     * @return the new item
     */
    protected ActionMenuItem buildVqbItem(final Menu cascade) {
        if (!FeatureFlags2.isEnabled(Feature.VISUAL_QUERY_BUILDER)) {
            return null;
        }

        final ActionMenuItem vqbItem = MenuItemFactory.createItem(cascade, "&Show Visual Query Builder");
        ShortcutUtils.bindAccelerator(vqbItem, ActionId.MAIN_MENU_COLLECTION_TOGGLE_VQB, shortcutTable);
        // These items start disabled. applyMenuState enables them through setVqbEnabled once a
        // suitable view is active.
        vqbItem.setEnabled(false);
        vqbItem.addSelectionListener(new ShowDetailsListener(this));

        return vqbItem;
    }

    /**
     * Construct the 'AI helper' item.
     *
     * @param cascade the parent menu
     * @return the new item
     */
    protected ActionMenuItem buildAiHelperItem(final Menu cascade) {
        if (!FeatureFlags2.isEnabled(Feature.AI_HELPER)) {
            return null;
        }

        // An admin policy can hide the AI Helper item even when the feature is licensed.
        if (AdminPolicy.isAiHelperHidden()) {
            return null;
        }

        final ActionMenuItem aiHelperItem = MenuItemFactory.createItem(cascade, "&Show AI Helper");
        ShortcutUtils.bindAccelerator(aiHelperItem, ActionId.MAIN_MENU_COLLECTION_TOGGLE_AI_HELPER, shortcutTable);
        // Starts disabled; setAiHelperEnabled turns it on later.
        aiHelperItem.setEnabled(false);
        aiHelperItem.addSelectionListener(new CommitEditListener(this));

        return aiHelperItem;
    }

    /**
     * Create the 'insert document' item (separate method for reuse)
     *
     * @param parent The parent menu
     * @return The newly created item
     */
    protected ActionMenuItem buildInsertDocumentItem(final Menu parent) {
        final ActionMenuItem insertDocumentItem = MenuItemFactory.createActionItem(parent, "Insert &Document...", () -> {
            final AbstractDocumentsView documentsView = appWindow.findDocumentView(connection);

            if (documentsView != null) {
                documentsView.insertDocument();
            }
        }, SWT.PUSH);

        // Starts disabled; the Collection menu listener updates it when the menu is shown.
        insertDocumentItem.setEnabled(false);

        return insertDocumentItem;
    }

    /**
     * Construct the 'map reduce' item.
     *
     * @param cascade the parent menu
     * @return the new item
     */
    protected ActionMenuItem buildMapReduceItem(final Menu cascade) {
        if (!FeatureFlags2.isEnabled(Feature.MAP_REDUCE)) {
            return null;
        }

        final ActionMenuItem mapReduceItem = addActionItem(cascade, "Open &Map-Reduce", IconName.MapReduceColor, ActionId.MAIN_MENU_COLLECTION_OPEN_MAP_REDUCE);
        mapReduceItem.addSelectionListener(new ShowConnectionListener(this));

        return mapReduceItem;
    }

    /**
     * Construct the 'aggregation' item.
     *
     * @param cascade the parent menu
     * @return the new item
     */
    protected ActionMenuItem buildAggregationItem(final Menu cascade) {
        if (!FeatureFlags2.isEnabled(Feature.AGGREGATION_EDITOR)) {
            return null;
        }

        final ActionMenuItem aggItem = addActionItem(cascade, "Open &Aggregation Editor", IconName.Aggregation,
                ActionId.MAIN_MENU_COLLECTION_OPEN_AGGREGATION_EDITOR);
        aggItem.addSelectionListener(new AggregationListener(this));

        return aggItem;
    }

    /**
     * Construct the open collection item.
     *
     * @param cascade the parent menu
     * @return the new item
     */
    protected ActionMenuItem buildOpenCollectionTabItem(final Menu cascade) {
        if (!FeatureFlags2.isEnabled(Feature.COLLECTION_TAB)) {
            return null;
        }

        final ActionMenuItem openCollectionTabItem =
                MenuItemFactory.createItem(cascade, "&Open Collection Tab");

        // The same accelerator is bound twice with identical arguments.
        ShortcutUtils.bindAccelerator(openCollectionTabItem,
                ActionId.MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB, shortcutTable);
        ShortcutUtils.bindAccelerator(openCollectionTabItem,
                ActionId.MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB, shortcutTable);
        openCollectionTabItem.addSelectionListener(new ShellMenuSelectListener(this));
        openCollectionTabItem.setImage(IconFactory.getIcon(IconName.Collection));

        return openCollectionTabItem;
    }

    /**
     * Construct a new menu item which launches a web link when selected.
     *
     * @param parent   the parent menu
     * @param text     the text of the menu item
     * @param linkType the type of link
     * @return the newly created item
     */
    protected MenuItem addLinkItem(final Menu parent, final String text, final ExternalLinks linkType) {
        final ActionMenuItem linkItem = MenuItemFactory.createItem(parent, text);
        linkItem.addSelectionListener(new LaunchProgramListener(this, linkType));
        return linkItem;
    }

    /**
     * Create a new 'manually check for updates' menu item.
     *
     * @param cascade the parent menu
     * @return the new menu item
     */
    protected ActionMenuItem buildCheckUpdatesItem(final Menu cascade) {
        final ActionMenuItem checkUpdatesItem = MenuItemFactory.createItem(cascade, "Check for Updates...");
        checkUpdatesItem.addSelectionListener(new ManualUpdateListener(this, checkUpdatesItem));

        // Restricted editions take precedence over the admin policy. Only the first matching
        // reason is appended to the label.
        if (FeatureFlags2.getEditionInfo().isRestricted()) {
            checkUpdatesItem.setEnabled(false);
            checkUpdatesItem.setText(checkUpdatesItem.getText() + " (not available in this edition)");
        } else if (Boolean.TRUE.equals(AdminPolicy.getUpdatesDisabled())) {
            checkUpdatesItem.setText(checkUpdatesItem.getText() + " (Disabled by Administrator)");
            checkUpdatesItem.setEnabled(false);
        }

        return checkUpdatesItem;
    }

    private void buildTutorialsMenu(Menu cascade) {
        Menu tutorialsMenu = new Menu(cascade);
        ActionMenuItem tutorials = new ActionMenuItem(cascade, SWT.CASCADE);
        tutorials.setText("In-app tutorials");
        tutorials.setMenu(tutorialsMenu);

        ActionMenuItem aggregation = new ActionMenuItem(tutorialsMenu, SWT.NONE);
        ActionMenuItem dataMasking = new ActionMenuItem(tutorialsMenu, SWT.NONE);
        ActionMenuItem migrationToSql = new ActionMenuItem(tutorialsMenu, SWT.NONE);
        ActionMenuItem migrationFromSql = new ActionMenuItem(tutorialsMenu, SWT.NONE);
        ActionMenuItem reschema = new ActionMenuItem(tutorialsMenu, SWT.NONE);

        aggregation.setText("Aggregation");
        dataMasking.setText("Data Masking");
        migrationToSql.setText("Migration to SQL");
        migrationFromSql.setText("Migration from SQL");
        reschema.setText("Reschema");

        aggregation.addListener(SWT.Selection, event -> TutorialType.AGGREGATION.createInAppTutorialTab(connection.getTabFolder()));
        dataMasking.addListener(SWT.Selection, event -> TutorialType.DATA_MASKING.createInAppTutorialTab(connection.getTabFolder()));
        migrationToSql.addListener(SWT.Selection, event -> TutorialType.MIGRATION_TO_SQL.createInAppTutorialTab(connection.getTabFolder()));
        migrationFromSql.addListener(SWT.Selection, event -> TutorialType.MIGRATION_FROM_SQL.createInAppTutorialTab(connection.getTabFolder()));
        reschema.addListener(SWT.Selection, event -> TutorialType.RESCHEMA.createInAppTutorialTab(connection.getTabFolder()));
    }

    @NotNull
    private ActionMenuItem addActionItem(Menu cascade, String text, IconName icon,
                                         ActionId actionId) {
        final ActionMenuItem menuItem = MenuItemFactory.createItem(cascade, text);

        menuItem.setImage(IconFactory.getIcon(icon));
        ShortcutUtils.bindAccelerator(menuItem, actionId, shortcutTable);
        return menuItem;
    }
}
