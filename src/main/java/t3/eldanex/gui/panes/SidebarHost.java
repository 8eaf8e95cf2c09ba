/*
 * Shows the "My resources" tree in a sidebar pane, with a stack that swaps between the tree and an
 * updating spinner. The base constructor calls createToolItems and createContent, which build the
 * tool items, the stack and the TeamSharingMenu; only after that does this constructor register a
 * listener on the tree's connection cache. The tree is given updateToolItems as a callback.
 * runRefresh shows the spinner while caches and tree reload, and onNotification stamps the refresh
 * tooltip with the update time. Visibility and pane size are persisted in AppPreferences.
 */
package t3.eldanex.gui.panes;

import java.time.Instant;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.sharing.shares.ShareCache;
import app.sharing.invites.InvitationManager;
import app.connections.tree.ConnectionCache;
import app.connections.tree.ConnectionNode;
import app.connections.tree.TeamSharingMenu;
import app.utils.FeatureFlags;
import app.utils.NamedThread;
import t3.utils.time.DateFormats;
import t3.utils.gui.ImageKey;
import t3.utils.gui.Spinner;
import t3.utils.gui.SpinnerFactory;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.store.AppPreferences;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

/**
 * Sidebar host pane for the team sharing tree menu.
 */
public class SidebarHost extends ResizablePane {

    /**
     * Key under which this pane's size is stored in the preferences' pane size map.
     */
    private final String paneSizeKey = "myResourcesPaneSize";
    TeamSharingMenu treeMenu;
    protected Instant lastUpdated = Instant.now();
    protected String refreshTooltip = "";
    protected ToolItem refreshItem;
    protected ToolItem manageAccessItem;
    private ToolItem addFolderItem;
    private ToolItem addRepoItem;

    private Spinner spinner;
    private Composite updatingArea;

    /**
     * Assigned by its initializer only after the base constructor has returned, so it is set by
     * the time registerNotifications runs from this constructor.
     */
    final BiConsumer notifyListener = (BiConsumer<ConnectionNode, String>) this::onNotification;

    public SidebarHost(Composite parent, int style, AppWindow appWindow) {
        super(parent, style, appWindow);
        registerNotifications();
    }

    @Override
    public String getTitle() {
        return "My resources";
    }

    @Override
    public void createToolItems() {
        // Items are added in the order repository, folder, manage access, refresh; the first three
        // depend on feature flags, so refresh may be the only item.
        if(FeatureFlags.GIT_INTEGRATION.isEnabled()){
            addNewRepoItem();
        }
        if (FeatureFlags.TEAM_SHARING.isEnabled()) {
            addNewFolderItem();
            manageAccessItem = new ToolItem(toolBar, SWT.PUSH);
            manageAccessItem.setToolTipText("Manage members rights for the folder");
            manageAccessItem.setImage(IconFactory.getImage(IconName.ManageAccessFolder));
            manageAccessItem.addSelectionListener(new PaneSelectionListener(this));
            // Starts disabled; updateToolItems enables it once a folder is selected.
            manageAccessItem.setEnabled(false);
            layoutToolBar();
        }

        addRefreshItem();
    }

    private void addRefreshItem() {
        refreshItem = new ToolItem(toolBar, SWT.PUSH);
        refreshItem.setToolTipText(refreshTooltip);
        refreshItem.setImage(IconFactory.getImage(IconName.Refresh));
        refreshItem.addSelectionListener(new RefreshListener(this));
        layoutToolBar();
    }

    private void addNewFolderItem() {
        addFolderItem = new ToolItem(toolBar, SWT.PUSH);
        addFolderItem.setToolTipText("Add a new shared folder");
        addFolderItem.setImage(IconFactory.getImage(IconName.TeamSharingAddFolder));
        addFolderItem.addSelectionListener(new ResourcePaneListener(this));
        layoutToolBar();
    }

    private void addNewRepoItem(){
        addRepoItem=new ToolItem(toolBar, SWT.PUSH);
        addRepoItem.setToolTipText("Add a new local repository");
        addRepoItem.setImage(IconFactory.getImage(IconName.GitSharingFolder));
        addRepoItem.addSelectionListener(new AddRepositoryListener(this));
        layoutToolBar();
    }

    /**
     * Updates the refresh tooltip with the time of the last update.
     * Only acts when both the node and the notification are null.
     *
     * @param notifiedNode node passed by the tree root listener
     * @param notification notification text passed by the tree root listener
     */
    private void onNotification(ConnectionNode notifiedNode, String notification) {
        // Only the null/null call reacts, and runRefresh makes exactly that call after reloading;
        // calls carrying a node or text are ignored here.
        if((notifiedNode==null) && (notification==null)){
            SwtUtils.runInUiThread(refreshItem,(Runnable) () -> {
                // The tooltip is only updated with team sharing enabled; the timestamp is taken
                // when this runnable executes, not when the call arrived.
                if (FeatureFlags.TEAM_SHARING.isEnabled()) {
                    if (lastUpdated != null) {
                        lastUpdated = Instant.now();
                        refreshTooltip = "Refresh the My Resources pane\nLast updated: ";
                        refreshTooltip += DateFormats.format(this.lastUpdated);
                    }
                    refreshItem.setToolTipText(refreshTooltip);
                    Logger.debug("Server refreshed from the notification server.");
                }
            });
        }
    }

    /**
     * Hands the refresh to the tree menu; unlike runRefresh it neither shows the spinner nor
     * touches the caches.
     */
    public void refresh(){
        treeMenu.refresh();
    }

    /**
     * Refreshes the tree view
     * This operation includes refreshing the cache if team sharing is enabled.
     * The updating view stays visible for at least one second.
     */
    final void runRefresh() {
        // Captured on the UI thread so the background thread below can post its UI work back to
        // this display.
        final Display current = Display.getCurrent();
        stackLayout.topControl = updatingArea;
        getBody().layout(true, true);
        spinner.start();
        // Start time for the one-second minimum; it is taken before the cache work and the reload,
        // so their time counts toward it.
        long oldTime = System.currentTimeMillis();
        if (FeatureFlags.TEAM_SHARING.isEnabled()) {
            InvitationManager.INSTANCE.retrieveInvitationsAndNotify();
            InvitationManager.INSTANCE.retrieveQuickSharesAndNotify();
            ShareCache.INSTANCE.setCacheOutdated();
            // The shared folders are fetched on the common pool, so this method does not wait for
            // them.
            CompletableFuture.runAsync(ShareCache.INSTANCE::getSharedFolders);
        }
        treeMenu.reload();
        onNotification(null, null);
        new NamedThread(() -> {
            long delta = System.currentTimeMillis() - oldTime;
            // Worked example: if the work above took 300 ms, delta is 300 and the thread sleeps
            // 700 ms; at 1000 ms or more it does not sleep.
            if (delta < 1000)
                try {
                    Thread.sleep(1000 - delta);
                } catch (InterruptedException e) {
                    Logger.debug("refresh animation interrupted in My resource tree.");
                }
            // Skips the UI update when the display was disposed while the thread slept.
            if (!current.isDisposed()) {
                current.asyncExec(() -> {
                    spinner.stop();
                    showTopControl(false);
                });
            }
        }, "refresh resource pane thread").start();
    }

    /**
     * Registers the notification listener on the tree root and removes it again when the tree is disposed.
     */
    public void registerNotifications() {
        // Nothing is registered when the tree or its root is missing; the dispose hook removes the
        // same listener instance when the tree is disposed.
        if (getConnectionCache() != null) {
            getConnectionCache().addListener(notifyListener);
            if (treeMenu != null) {
                treeMenu.addDisposeListener((DisposeEvent de) -> {
                    if (getConnectionCache() != null) {
                        getConnectionCache().removeListener(notifyListener);
                    }
                });
            }
        }
    }

    @Override
    public void createContent() {
        // The updating area and the tree are both children of the content area, and the stack
        // layout shows one at a time; the tree is shown first.
        stackLayout = new StackLayout();
        if (getContentArea() != null) {
            getContentArea().setLayout(stackLayout);
        }
        createUpdatingArea(getContentArea());
        createTreeMenu(getContentArea());
        showTopControl(false);
    }

    /**
     * Updates the status of the toolbar items based on the current selection in the tree.
     */
    public void updateToolItems(){
        if (treeMenu != null) {
            boolean workspace = treeMenu.isSelectionWorkspace();
            ConnectionNode selectedNode = treeMenu.getSelectedFolder();
            if (manageAccessItem!=null) {
                // Manage access needs a selected folder; its tooltip says View instead of Manage
                // when the selected node cannot manage access.
                manageAccessItem.setEnabled(selectedNode != null);
                manageAccessItem.setToolTipText((selectedNode == null || selectedNode.canManageAccess())
                        ? "Manage members rights for the folder"
                        : "View members rights for the folder");
            }
            // Adding folders or repositories is disabled while a workspace is selected; these
            // items are null when their feature flag is off.
            SwtUtils.setEnabled(addFolderItem, !(workspace));
            SwtUtils.setEnabled(addRepoItem, !(workspace));
        }
    }

    private void createUpdatingArea(Composite parent){
        updatingArea = new Composite(parent, SWT.NONE);
        updatingArea.setLayout(GridLayoutBuilder.defaults().build());
        updatingArea.setLayoutData(GridDataBuilder.defaults().grab(true, true).align(SWT.FILL, SWT.FILL).build());

        Composite centerArea = new Composite(updatingArea, SWT.NONE);
        centerArea.setLayout(GridLayoutBuilder.defaults().margins(0, 0).spacing(0,8).build());
        centerArea.setLayoutData(GridDataBuilder.defaults().grab(true, true).align(SWT.FILL,SWT.CENTER).build());

        Composite spinnerComposite = new Composite(centerArea, SWT.NONE);
        spinnerComposite.setLayout(GridLayoutBuilder.defaults().margins(0,0).build());
        spinnerComposite.setLayoutData(GridDataBuilder.defaults().grab(true, false).align(SWT.CENTER,SWT.CENTER).build());
        spinner = SpinnerFactory.create(spinnerComposite, SWT.NONE, ImageKey.Spinner16x16);

        Composite text = new Composite(centerArea, SWT.NONE);
        text.setLayout(GridLayoutBuilder.defaults().margins(0,0).spacing(0,0).build());
        text.setLayoutData(GridDataBuilder.defaults().grab(true, false).align(SWT.FILL, SWT.FILL).build());

        Label label = new Label(text, SWT.WRAP);
        label.setText("Updating latest resources. This operation may take a few seconds.");
        label.setLayoutData(GridDataBuilder.defaults().align(SWT.CENTER,SWT.CENTER).grab(true, false).build());
    }

    private void createTreeMenu(Composite parent){
        treeMenu = new TeamSharingMenu(appWindow, parent, this::updateToolItems);
        // Deferred to a later pass of the UI event loop: the header, title, action bar and tool
        // bar get the secondary background, the tree the primary one.
        treeMenu.getDisplay().asyncExec(() -> {
            SwtUtils.setBackground(headerContainer, Theme.getSecondaryBackground());
            SwtUtils.setBackground(getTitleBar(), Theme.getSecondaryBackground());
            SwtUtils.setBackground(titleLabel, Theme.getSecondaryBackground());
            SwtUtils.setBackground(getActionBar(), Theme.getSecondaryBackground());
            SwtUtils.setBackground(toolBar, Theme.getSecondaryBackground());
            SwtUtils.setBackgroundOfChildren(toolBar, Theme.getSecondaryBackground(), new Class[]{ToolBar.class});
            SwtUtils.setBackground(treeMenu, Theme.getColor("primary-background", Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)));
        });
        treeMenu.setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    }

    private void showTopControl(boolean showUpdating) {
        if (showUpdating) stackLayout.topControl = updatingArea;
        else stackLayout.topControl = treeMenu;
        // topControl is still set when the body is disposed; only the layout pass is skipped.
        if(SwtUtils.isDisposed(getBody())) return;
        getBody().layout(true, true);
    }

    public ConnectionCache getConnectionCache(){
        // The tree root serves as the connection cache; the result is null when either is missing,
        // which callers check.
        if(treeMenu!=null && treeMenu.getTreeRoot()!=null) {
            return treeMenu.getTreeRoot();
        }
        return null;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Every visibility change is written to the preferences and saved at once.
        AppPreferences.getInstance().setMyResourcesVisible(visible);
        AppPreferences.getInstance().save();
    }

    @Override
    public int[] getPaneSize() {
        // Reads the stored size, passing the base class value as the default for when nothing is
        // stored under the key.
        return AppPreferences.getInstance().getPaneSizes().get(paneSizeKey, super.getPaneSize());
    }

    @Override
    public void setPaneSize(int[] paneSize) {
        super.setPaneSize(paneSize);
        // Keeps the in-memory value and the stored one in step, then saves.
        AppPreferences.getInstance().getPaneSizes().put(paneSizeKey, paneSize);
        AppPreferences.getInstance().save();
    }
}
