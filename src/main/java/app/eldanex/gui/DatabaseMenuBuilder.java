/*
 * Builds the main window's "&Database" submenu and sets each item's enabled state and label from
 * IndexMenuState values. buildDatabaseMenu creates the items in display order, groups them into
 * holder objects, and hands them to a DatabaseMenuListener. The update* methods take those
 * holders, a menu-wide enabled flag and an IndexMenuState. They enable an item only when both the
 * flag and that item's own permission are true. Actions go to AppWindow, and the active tab's
 * ConnectionPicker is read from activeTabSupplier each time it is used.
 */
package app.eldanex.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

import t3.eldanex.gui.aggregation.AggregationController;
import app.utils.DateFormatter;
import app.utils.Feature;
import app.utils.FeatureFlags2;
import t3.utils.gui.ActionMenuItem;
import t3.utils.telemetry.AiHelperTelemetry;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.tabs.ConnectionPicker;

public class DatabaseMenuBuilder {
    final AppWindow appWindow;
    private final Menu parentMenu;
    /**
     * Read again on every use, so findTab and Import see whichever tab is active at that moment.
     */
    final Supplier<ConnectionPicker> activeTabSupplier;
    final Supplier selectionSupplier;

    DatabaseMenuBuilder(AppWindow appWindow, Menu menu, Supplier supplier, Supplier supplier2) {
        this.appWindow = appWindow;
        this.parentMenu = menu;
        this.activeTabSupplier = supplier;
        this.selectionSupplier = supplier2;
    }

    void buildDatabaseMenu() {
        // Groups are appended in display order, each followed by a separator.
        Menu menu = MenuItemFactory.createSubMenu(this.parentMenu, "&Database");
        ActionMenuItem actionMenuItem = MenuItemFactory.createItem(menu, "&Add Database...", this.appWindow::addDatabase, SWT.PUSH);
        MenuUtils.addTrailingSeparator(menu);
        CopyPasteMenuItems copyPasteMenuItems = this.createCopyPasteItems(menu);
        MenuUtils.addTrailingSeparator(menu);
        ActionMenuItem actionMenuItem2 = MenuItemFactory.createItem(menu, "&Drop Database", this.appWindow::dropDatabase, SWT.PUSH);
        MenuUtils.addTrailingSeparator(menu);
        AddMenuItems addMenuItems = this.createAddItems(menu);
        MenuUtils.addTrailingSeparator(menu);
        UserMenuItems userMenuItems = this.createUsersItems(menu);
        MenuItem menuItem = this.createStoredFunctionsItem(menu);
        MenuUtils.addTrailingSeparator(menu);
        StatisticsMenuItems statisticsMenuItems = this.createStatisticsItems(menu);
        MenuUtils.addTrailingSeparator(menu);
        // Null when the CURRENT_OPERATIONS feature is off, and the listener then receives that
        // null.
        MenuItem menuItem2 = this.createCurrentOperationsItem(menu);
        MenuUtils.addTrailingSeparator(menu);
        // These references are all the listener gets to work with. The copy-all item inside
        // copyPasteMenuItems and menuItem2 can be null when their features are off.
        menu.addMenuListener(new DatabaseMenuListener(this, actionMenuItem, copyPasteMenuItems, actionMenuItem2, addMenuItems, userMenuItems, menuItem, statisticsMenuItems, menuItem2));
    }

    protected MenuItem createStoredFunctionsItem(Menu menu) {
        MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
        menuItem.setText("Add / Edit Stored Functions");
        menuItem.addSelectionListener(new QuitListener(this));
        return menuItem;
    }

    protected MenuItem createCurrentOperationsItem(Menu menu) {
        // With the feature off, no item is added to the menu and null is returned.
        if (!FeatureFlags2.isEnabled(Feature.CURRENT_OPERATIONS)) {
            return null;
        }
        MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
        menuItem.setText("Current &Operations");
        menuItem.addSelectionListener(new ApplyEditSelectionListener(this));
        return menuItem;
    }

    void updateMenuItemEnabled(MenuItem menuItem, IndexMenuState indexMenuState) {
        // && binds tighter than ||, so the tree clause needs both focus and canUseTreeSelection.
        // Example: no BaseTab, AggregationController or EditorTab open, and the tree focused but
        // canUseTreeSelection false, leaves the item disabled.
        SwtUtils.setEnabled(menuItem,
                this.appWindow.findTab((ConnectionPicker) this.activeTabSupplier.get(), BaseTab.class) != null ||
                this.appWindow.findTab((ConnectionPicker) this.activeTabSupplier.get(), AggregationController.class) != null ||
                this.appWindow.findTab((ConnectionPicker) this.activeTabSupplier.get(), t3.eldanex.gui.tabs.EditorTab.class) != null ||
                this.appWindow.getConnectionTree().isFocused() && indexMenuState.canUseTreeSelection
        );
    }

    @NotNull
    private StatisticsMenuItems createStatisticsItems(Menu menu) {
        ActionMenuItem actionMenuItem = MenuItemFactory.createItem(menu, "Database &Statistics", this.appWindow::showDatabaseStatistics, SWT.PUSH);
        // The profiler item logs through AiHelperTelemetry with the shell-menu database entry
        // point.
        ActionMenuItem actionMenuItem2 = MenuItemFactory.createProfilerItem(menu, AiHelperTelemetry.INSTANCE::logQueryProfilerFromShellMenuDatabase);
        ActionMenuItem actionMenuItem3 = MenuItemFactory.createItem(menu, "Collection S&tatistics", this.appWindow::showCollectionStatistics, SWT.PUSH);
        return new StatisticsMenuItems(actionMenuItem, actionMenuItem2, actionMenuItem3);
    }

    @NotNull
    private UserMenuItems createUsersItems(Menu menu) {
        // Both items are feature-gated, on USERS_TAB and ROLES_TAB respectively.
        ActionMenuItem actionMenuItem = MenuItemFactory.createFeatureItem(menu, "Manage &Users", Feature.USERS_TAB, this.appWindow::manageUsers);
        ActionMenuItem actionMenuItem2 = MenuItemFactory.createFeatureItem(menu, "Manage &Roles", Feature.ROLES_TAB, this.appWindow::manageRoles);
        return new UserMenuItems(actionMenuItem, actionMenuItem2);
    }

    private AddMenuItems createAddItems(Menu menu) {
        ActionMenuItem actionMenuItem = MenuItemFactory.createItem(menu, "Add C&ollection...", () -> this.appWindow.addCollection("shellMenu"), SWT.PUSH);
        // Only the view item is gated, on AGGREGATION_EDITOR; collection and bucket items are
        // always created.
        ActionMenuItem actionMenuItem2 = MenuItemFactory.createFeatureItem(menu, "Add &View...", Feature.AGGREGATION_EDITOR, this.appWindow::addView);
        ActionMenuItem actionMenuItem3 = MenuItemFactory.createItem(menu, "Add GridFS &Bucket...", this.appWindow::addBucket, SWT.PUSH);
        return new AddMenuItems(actionMenuItem, actionMenuItem2, actionMenuItem3);
    }

    @NotNull
    private CopyPasteMenuItems createCopyPasteItems(Menu menu) {
        // Null when COPY_CONNECTION_TREE_ITEMS is off. The six items are passed to
        // CopyPasteMenuItems in this order.
        ActionMenuItem actionMenuItem = this.createCopyAllItem(menu);
        ActionMenuItem actionMenuItem2 = MenuItemFactory.createFeatureItem(menu, "&Copy All Collections/Views/Buckets",
                Feature.COPY_CONNECTION_TREE_ITEMS,
                () -> AppWindow.getInstance().getConnectionTree().copyAllCollections());
        ActionMenuItem actionMenuItem3 = MenuItemFactory.createFeatureItem(menu, "&Paste Collection",
                Feature.COPY_CONNECTION_TREE_ITEMS,
                () -> AppWindow.getInstance().getConnectionTree().pasteCollection());
        ActionMenuItem actionMenuItem4 = MenuItemFactory.createFeatureItem(menu, "&Paste Collection",
                    Feature.COPY_CONNECTION_TREE_ITEMS,
                    () -> AppWindow.getInstance().getConnectionTree().pasteCollection());
        ActionMenuItem actionMenuItem5 = MenuItemFactory.createItem(menu, "&Export Collections...",
                () -> AppWindow.getInstance().getConnectionTree().exportCollections(), SWT.PUSH);
        ActionMenuItem actionMenuItem6 = MenuItemFactory.createItem(menu, "&Import Collections...",
                () -> AppWindow.getInstance().importCollections(((ConnectionPicker) this.activeTabSupplier.get()).getSelectedConnection()), SWT.PUSH);
        return new CopyPasteMenuItems(actionMenuItem, actionMenuItem2, actionMenuItem3,
                actionMenuItem4, actionMenuItem5, actionMenuItem6);
    }

    protected ActionMenuItem createCopyAllItem(Menu menu) {
        // With the feature off, no item is added and null is returned.
        if (!FeatureFlags2.isEnabled(Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return null;
        }
        ActionMenuItem actionMenuItem = new ActionMenuItem(menu, SWT.PUSH);
        actionMenuItem.addSelectionListener(new CopyAllListener(this));
        return actionMenuItem;
    }

    protected static void clearDisabledAccelerators(CopyPasteMenuItems copyPasteMenuItems, ActionMenuItem actionMenuItem) {
        // An accelerator of 0 removes the shortcut. Each check reads one item's enabled state and
        // clears the accelerator of the item paired with it: copy-database with
        // copy-all-collections, paste-database with paste-collection, and the passed item with
        // itself.
        if (!SwtUtils.isEnabled(copyPasteMenuItems.getCopyDatabaseItem())) {
            copyPasteMenuItems.getCopyAllCollectionsItem().setAccelerator(0);
        }
        if (!SwtUtils.isEnabled(copyPasteMenuItems.getPasteDatabaseItem())) {
            copyPasteMenuItems.getPasteCollectionItem().setAccelerator(0);
        }
        if (!SwtUtils.isEnabled(actionMenuItem)) {
            actionMenuItem.setAccelerator(0);
        }
    }

    protected static void updateDropItem(ActionMenuItem actionMenuItem, IndexMenuState indexMenuState, boolean bl) {
        // The flag passed to pluralize is true for a single database, that is, when
        // multipleDatabases is false. The shortcut is applied after the text is set.
        SwtUtils.setText(actionMenuItem, "&Drop " + DateFormatter.pluralize("Database", !indexMenuState.multipleDatabases));
        t3.utils.keys.ShortcutUtils.applyShortcut(actionMenuItem, t3.utils.keys.ActionId.MAIN_MENU_DATABASE_DROP);
        // Enabled only when the menu-wide flag and canDropDatabase are both true.
        SwtUtils.setEnabled(actionMenuItem, bl && indexMenuState.canDropDatabase);
    }

    protected void updateCopyPasteItems(CopyPasteMenuItems copyPasteMenuItems, boolean bl, IndexMenuState indexMenuState, IndexMenuState indexMenuState2) {
        // Every item here follows indexMenuState except paste-database, which reads
        // canPasteDatabase from indexMenuState2.
        SwtUtils.setEnabled(copyPasteMenuItems.getCopyAllCollectionsItem(), bl && indexMenuState.canCopyAllCollections);
        SwtUtils.setEnabled(copyPasteMenuItems.getPasteCollectionItem(), bl && indexMenuState.canPasteCollection);
        // The paste label embeds the clipboard's toString and is recomputed on each update.
        SwtUtils.setText(copyPasteMenuItems.getPasteCollectionItem(), "&Paste " + AppWindow.getInstance().getConnectionTree().getClipboard().toString());
        SwtUtils.setEnabled(copyPasteMenuItems.getExportCollectionsItem(), bl && indexMenuState.canExportCollections);
        SwtUtils.setEnabled(copyPasteMenuItems.getImportCollectionsItem(), bl && indexMenuState.canImportCollections);
        SwtUtils.setText(copyPasteMenuItems.getCopyDatabaseItem(), "Copy " + DateFormatter.pluralize("Database", !indexMenuState.multipleDatabases));
        SwtUtils.setEnabled(copyPasteMenuItems.getCopyDatabaseItem(), bl && indexMenuState.canCopyDatabase);
        t3.utils.keys.ShortcutUtils.applyShortcut(copyPasteMenuItems.getCopyDatabaseItem(), t3.utils.keys.ActionId.MAIN_MENU_DATABASE_COPY_DATABASES);
        // The single-database flag is true when the clipboard holds fewer than two items. Zero
        // items therefore take the same wording as one.
        SwtUtils.setText(copyPasteMenuItems.getPasteDatabaseItem(), "Paste " + DateFormatter.pluralize("Database", AppWindow.getInstance().getConnectionTree().getClipboard().items.size() < 2));
        SwtUtils.setEnabled(copyPasteMenuItems.getPasteDatabaseItem(), bl && indexMenuState2.canPasteDatabase);
        t3.utils.keys.ShortcutUtils.applyShortcut(copyPasteMenuItems.getPasteDatabaseItem(), t3.utils.keys.ActionId.MAIN_MENU_DATABASE_PASTE_DATABASES);
    }

    protected void updateAddItems(AddMenuItems addMenuItems, boolean bl, IndexMenuState indexMenuState) {
        SwtUtils.setEnabled(addMenuItems.getAddCollectionItem(), bl && indexMenuState.canAddCollection);
        SwtUtils.setEnabled(addMenuItems.getAddViewItem(), bl && indexMenuState.canAddView);
        // The bucket item uses canAddCollection, the same permission as Add Collection.
        SwtUtils.setEnabled(addMenuItems.getAddBucketItem(), bl && indexMenuState.canAddCollection);
    }

    protected void updateUsersItems(UserMenuItems userMenuItems, boolean bl, IndexMenuState indexMenuState) {
        // Users and roles are enabled independently, each from its own permission.
        SwtUtils.setEnabled(userMenuItems.getManageUsersItem(), bl && indexMenuState.canManageUsers);
        SwtUtils.setEnabled(userMenuItems.getManageRolesItem(), bl && indexMenuState.canManageRoles);
    }

    protected void updateStatisticsItems(StatisticsMenuItems statisticsMenuItems, boolean bl, IndexMenuState indexMenuState) {
        SwtUtils.setEnabled(statisticsMenuItems.getDatabaseStatisticsItem(), bl && indexMenuState.canShowDatabaseStatistics);
        // The profiler item follows canProfileQueries; the two statistics items each use their own
        // permission.
        SwtUtils.setEnabled(statisticsMenuItems.getProfilerItem(), bl && indexMenuState.canProfileQueries);
        SwtUtils.setEnabled(statisticsMenuItems.getCollectionStatisticsItem(), bl && indexMenuState.canShowCollectionStatistics);
    }
}
