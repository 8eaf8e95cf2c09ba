/*
 * Builds and runs the application window's global tool bar: attach stores the window, loads icon
 * and visibility settings, builds a container, then either uses the shell's own trim tool bar or
 * creates one inside the container, fills it with items and applies the saved visibility.
 * populateItems adds items in a fixed order and skips any whose feature the current license does
 * not make available. It records each item's ToolBarAction in itemActions, which tooltips read,
 * and in itemsByFeature. License changes, icon size changes and label changes all go through
 * rebuildToolBar, which clears and refills the items. All state is static, so attach must run
 * before any other method.
 */
package app.eldanex.gui;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.task.ui.AppAction;
import app.utils.connman.ConnectionInfo;
import t3.common.licensing.dialog.upgrade.WantMoreDialog;
import t3.common.license.License;
import app.utils.Edition;
import app.utils.Feature;
import app.utils.FeatureFlags;
import app.utils.FeatureFlags2;
import app.utils.Platform2;
import app.utils.ToolbarItemType;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.ColorFactory;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.dialogs.notifications.NotificationManager;
import t3.utils.gui.dialogs.notifications.NotificationStyle;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeState;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutUtils;
import t3.utils.links.AppLinks;
import t3.utils.store.AppPreferences;

public class GlobalToolBar {

    private static final boolean onWindows = Platform2.isWindows();
    private static final boolean onLinux = Platform2.isLinux();
    private static final boolean onMac = Platform2.isMac();
    /**
     * Only Monterey, Ventura and Sonoma count here; these versions skip the shell's trim tool bar
     * and always get a tool bar inside the container.
     */
    private static final boolean onRecentMac = Platform2.isMacOsMonterey() || Platform2.isMacOsVentura() || Platform2.isMacOsSonoma();

    /**
     * Added to the item's height when placing the recent-connections popup, so the menu sits 4
     * pixels lower everywhere except Windows.
     */
    static final int menuYOffset = onWindows ? 0 : 4;
    private static final int popupMenuStyle = SWT.POP_UP;

    /**
     * Width used by addSpacer except on recent macOS, which always uses 25.
     */
    private static final int separatorWidth = onWindows ? 25 : 10;

    static AppWindow appWindow;

    static ToolBar toolBar;

    private static Composite toolBarContainer;
    /**
     * License captured by the last populateItems; refreshIfEditionChanged compares it with the
     * current license to decide on a rebuild.
     */
    private static License licenceInfo;
    /**
     * Set when hiding on pre-Monterey macOS has cleared the items, so the next show knows it must
     * swap the view back and refill them.
     */
    private static boolean suspendedForMac;
    /**
     * The tool bar's own native view while it borrows the container's; restored on show or on
     * shell close.
     */
    private static Object savedView;

    static TooltipPopup tooltipPopup;

    /**
     * Maps each ToolItem to its ToolBarAction; replaced on every populateItems so entries for
     * disposed items do not linger.
     */
    private static Map itemActions;

    /**
     * Maps item types to their items; only addFeatureItem writes here, so the connect and SQL
     * migration drop-downs are absent.
     */
    private static Map itemsByFeature = new HashMap();

    /**
     * Passed to the open calls so the opened views know they came from this tool bar.
     */
    private static final String toolbarKey = "globalToolbar";

    public static void attach(AppWindow appWindow) {
        GlobalToolBar.appWindow = appWindow;

        // Settings are loaded before anything is built because addToolItem and iconFor read
        // IconSettings while populating.
        boolean show = loadVisibility();
        buildContainer();
        buildToolBar();
        applyVisibility(show);
        // Registered last, because refreshIfEditionChanged needs licenceInfo, which populateItems
        // has just set.
        FeatureFlags2.licenseChangeEvents().addListener(GlobalToolBar::refreshIfEditionChanged);
    }

    private static void buildContainer() {
        toolBarContainer = new GlobalToolBarContainer(AppWindow.getShell(), SWT.NONE);
        toolBarContainer.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).build());
        toolBarContainer.setLayout(GridLayoutBuilder.create().margins(0, 0, 0, 0).build());
        // GTK moves the tool bar's overflow arrow to its new width only once the tool bar's style changes.
        toolBarContainer.addListener(SWT.Resize, event -> toolBarContainer.getDisplay().asyncExec(() -> {
            // The runnable runs after the resize event, by which time a rebuild on Linux or a
            // closing window may have disposed the tool bar.
            if (!SwtUtils.isDisposed(toolBar)) {
                toolBar.setFont(toolBar.getFont());
            }
        }));
    }

    private static void buildToolBar() {
        // Shell.getToolBar returns null where the platform has no trim tool bar; in that case, and
        // always on recent macOS, the branch below creates one in the container.
        if (onRecentMac == false) {
            toolBar = AppWindow.getShell().getToolBar();
        }

        if (null == toolBar) {
            setContainerLayout();
            addBorderPainter();
            createToolBar();
        } else {
            // The trim tool bar gets the theme foreground, the dark-theme arrow painter, grid
            // layout data and the shell listeners, none of which the created tool bar needs.
            toolBar.setForeground(ColorFactory.getForeground());
            addArrowPainter();
            toolBar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).build());
            addShellListeners();
            attachIconMenu(toolBar);
        }
        toolBar.addMouseTrackListener(new ToolBarMouseTrackListener());
        addToolBarMouseListener();
        // Items are added last, once toolBar points at whichever tool bar was chosen.
        populateItems(toolBar);
    }

    private static void addBorderPainter() {
        toolBarContainer.addPaintListener(event -> {
            // Only Windows and recent macOS get the border; while the tool bar is hidden it is
            // drawn in the container's background, so it disappears without removing the listener.
            if(onWindows || onRecentMac) {
                // The fixed RGB value is only the fallback for themes that define no
                // "smooth-border" color.
                Color standardColor = Theme.getColor("smooth-border", ColorFactory.rgb(0xCB, 0xCA, 0xCB));
                SwtUtils.drawBorder(event.gc, toolBarContainer, toolBar.isVisible() ? standardColor : toolBarContainer.getBackground(), false, true, false, false);
            }
        });
    }

    private static void setContainerLayout() {
        if(onRecentMac){
            // Recent macOS gets larger margins around its tool bar than the other platforms.
            toolBarContainer.setLayout(GridLayoutBuilder.create().margins(10, 1, 8, 8).build());
        }else{
            toolBarContainer.setLayout(GridLayoutBuilder.create().margins(0, 0, 4, 4).build());
        }
    }

    private static void addArrowPainter() {
        toolBar.addPaintListener(event -> {
            // In dark themes an extra dark arrow image is drawn over every DROP_DOWN item, 5
            // scaled pixels in from its right edge and near the vertical middle, with a 2-pixel
            // nudge on Catalina or earlier and 1 otherwise.
            if(ThemeState.current.isDark()) {
                for(ToolItem item : toolBar.getItems()) {
                    Rectangle toolItemBounds = item.getBounds();
                    if ((item.getStyle() & SWT.DROP_DOWN) != 0) {
                        Image image = IconFactory.load("t3/utils/Icons8/dark/Dropdown-arrow.png");
                        Rectangle imageBounds = image.getBounds();
                        event.gc.drawImage(image, imageBounds.x, imageBounds.y, imageBounds.width, imageBounds.height,
                                toolItemBounds.x + toolItemBounds.width - imageBounds.width - SwtUtils.scale(5),
                                toolBar.getBounds().height / 2 - imageBounds.height + SwtUtils.scaleVertical(Platform2.isMacCatalinaOrEarlier() ? 2 : 1), 9, 6);
                    }
                }
            }
        });
    }

    private static void addShellListeners() {
        AppWindow.getShell().addListener(SWT.Resize, event -> toolBar.redraw());
        // If the shell closes while the tool bar still holds the container's borrowed view, the
        // tool bar's own view is written back first; any reflection failure is ignored.
        AppWindow.getShell().addListener(SWT.Close, event -> {
            if (savedView != null) {
                try {
                    FieldUtils.writeField(toolBar, "view", savedView);
                } catch (Exception ignored) {
                }
            }
        });
    }

    private static void addToolBarMouseListener() {
        toolBar.addMouseListener(new ToolBarMouseListener());
    }

    private static void createToolBar() {
        // Nothing can be created before buildContainer has run.
        if (toolBarContainer == null)
            return;

        toolBarContainer.layout(true, true);
        if(FeatureFlags.ROBO.isEnabled()) {
            // With the ROBO flag the tool bar comes from a separate factory.
            toolBar = (ToolBar) ToolBarFactory.ROBO.create(toolBarContainer);
        }else{
            // WRAP: the items the window's width cuts off go to the tool bar's overflow menu.
            toolBar = ToolBarFactory.createToolBar(toolBarContainer, SWT.WRAP);
        }
        toolBar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        // Matches the container's background so the tool bar blends into the strip.
        toolBar.setBackground(toolBarContainer.getBackground());
        attachIconMenu((Control) toolBar);
    }

    private static void setItemText(ToolItem item, String text) {
        // Only spaced items reach here; Linux with icons turned off gets wrapped text, and every
        // other case gets the name unchanged.
        if(onLinux && IconSettings.isNoIcons()) {
            item.setText(new String(new char[]{}) + text + new String(new char[]{}));
        }else {
            item.setText(text);
        }
    }

    /**
     * Rebuilds when either the old or the new license is FREE, when either is a trial, or when
     * their editions differ. For example, FREE to FREE still rebuilds, while two identical
     * non-FREE, non-trial editions return early. Nothing happens once the tool bar is disposed or
     * the window is being disposed.
     */
    public static void refreshIfEditionChanged() {
        boolean instigate = false;
        if(SwtUtils.isDisposed(toolBar) || appWindow.isDisposing())
            return;
        if(licenceInfo.getEdition() == Edition.FREE || FeatureFlags2.getLicense().getEdition() == Edition.FREE)
            instigate = true;
        if(licenceInfo.isTrial() || FeatureFlags2.getLicense().isTrial())
            instigate = true;
        if(licenceInfo.getEdition() != FeatureFlags2.getLicense().getEdition())
            instigate = true;
        if(!instigate)
            return;
        rebuildToolBar();
    }

    /**
     * Items are disposed first, then any child controls that remain, such as the controls created
     * for separators.
     */
    public static void clearItems(ToolBar toolBar) {
        ToolItem[] toolbarItems = toolBar.getItems();
        for(ToolItem toolbarItem : toolbarItems) {
            toolbarItem.dispose();
        }
        Control[] children = toolBar.getChildren();
        for(Control child : children) {
            child.dispose();
        }
    }

    private static void rebuildToolBar() {
        // The parent is read before a possible dispose; on Linux the recreated tool bar has the
        // same container as parent, so the matching setRedraw(true) still reaches it.
        toolBar.getParent().setRedraw(false);
        clearItems(toolBar);
        // On Linux the whole tool bar is disposed and created again, and the container's height
        // hint is reset to the current item size.
        if(onLinux) {
            toolBar.dispose();
            createToolBar();
            resetHeightHint(toolBar);
        }
        populateItems(toolBar);
        toolBar.getParent().setRedraw(true);
        toolBar.getParent().layout(true, true);
        toolBar.getParent().redraw();
        AppWindow.getShell().layout(true, true);
        if(appWindow.getSideBar() != null)
            appWindow.getSideBar().refresh();
        appWindow.relayout();
    }

    private static void populateItems(ToolBar toolBar) {
        // A fresh license snapshot and fresh maps are taken on every fill, so the maps only hold
        // live items.
        licenceInfo = FeatureFlags2.getLicense();
        itemActions = new HashMap();
        itemsByFeature.clear();

        addConnectItem(toolBar);
        // Older macOS adds a plain separator after the connect item; the addSpacer call below then
        // widens that separator to 10 instead of adding another.
        if(onMac && !onRecentMac) {
            new ToolItem(toolBar, SWT.SEPARATOR);
        }
        // Spacers and separators check the last item, so features skipped for the license never
        // leave two gaps in a row.
        addSpacer(toolBar);
        addCollectionItems(toolBar);
        addSqlItems(toolBar);

        addFeatureItem(toolBar, new ToolBarAction(ToolbarItemType.QUERY_PROFILER, Feature.QUERY_PROFILER, IconName.GlobalToolBarQueryProfiler, () -> appWindow.openQueryProfiler()));

        addSeparator(toolBar);
        addSpacer(toolBar);
        addCompareSchemaItems(toolBar);

        addSpacer(toolBar);
        addFeatureItem(toolBar, new ToolBarAction(ToolbarItemType.TASKS, Feature.TASKS, IconName.GlobalToolBarTasks, () -> appWindow.openTasks()));

        addSeparator(toolBar);
        addExportImportItems(toolBar);

        addFeatureItem(toolBar, new ToolBarAction(ToolbarItemType.DATAMASKING, Feature.DATA_MASKING, IconName.GlobalToolBarDataMasking, () -> appWindow.openFeature(AppAction.DATA_MASKING)));
        addSeparator(toolBar);
        addSqlMigrationItem(toolBar);
        addUsersRolesItems(toolBar);
        // ROBO builds end with the want-more dialog instead of the feedback link.
        if(!FeatureFlags.ROBO.isEnabled()){
            addSpacer(toolBar);
            // A null feature means the item is shown whatever the license is.
            addFeatureItem(toolBar, new ToolBarAction(ToolbarItemType.FEEDBACK, null, IconName.GlobalToolBarFeedback, () -> Program.launch(AppLinks.getInstance().getFeedbackUrl())));
        }
        if(FeatureFlags.ROBO.isEnabled()) {
            addSeparator(toolBar);
            addFeatureItem(toolBar, new ToolBarAction(ToolbarItemType.WANT_MORE, null, IconName.GlobalToolBarWantMore, () -> new WantMoreDialog(toolBar.getShell()).open()));
        }
    }

    private static void addUsersRolesItems(ToolBar toolBar) {
        addFeatureItem(toolBar, new ToolBarAction(ToolbarItemType.USERS, Feature.USERS_TAB, IconName.GlobalToolBarUsers, () -> appWindow.openUsers()));
        // Roles is added as a spaced item, so its label goes through setItemText.
        addFeatureItem(toolBar, new ToolBarAction(ToolbarItemType.ROLES, Feature.ROLES_TAB, IconName.GlobalToolBarRoles, () -> appWindow.openRoles()), true);
    }

    private static void addCompareSchemaItems(ToolBar toolBar) {
        addFeatureItem(toolBar, new ToolBarAction(ToolbarItemType.COMPARE, Feature.COMPARE_AND_SYNC, IconName.GlobalToolBarDCS, () -> appWindow.openCompare()));
        addSeparator(toolBar);
        addFeatureItem(toolBar, new ToolBarAction(ToolbarItemType.SCHEMA, Feature.SCHEMA_EXPLORER, IconName.GlobalToolBarSchema, () -> appWindow.openSchemaExplorer()));
        addSeparator(toolBar);
        addFeatureItem(toolBar, new ToolBarAction(ToolbarItemType.RESCHEMA, Feature.RESCHEMA, IconName.GlobalToolBarReschema, () -> appWindow.openFeature(AppAction.RESCHEMA)));
    }

    private static void addSqlItems(ToolBar toolBar) {
        addFeatureItem(toolBar, new ToolBarAction(ToolbarItemType.SQL, Feature.SQL_QUERY, IconName.GlobalToolBarSQL, () -> appWindow.openSqlQuery(toolbarKey)));
        addSeparator(toolBar);
        addFeatureItem(toolBar, new ToolBarAction(ToolbarItemType.AGGREGATE, Feature.AGGREGATION_EDITOR, IconName.GlobalToolBarAggregation, () -> appWindow.openAggregationEditor(toolbarKey)));
        addSeparator(toolBar);
    }

    private static void addCollectionItems(ToolBar toolBar) {
        addFeatureItem(toolBar, new ToolBarAction(ToolbarItemType.COLLECTION, Feature.COLLECTION_TAB, IconName.GlobalToolBarCollection, () -> appWindow.openCollection(toolbarKey)));
        addSeparator(toolBar);
        addFeatureItem(toolBar, new ToolBarAction(ToolbarItemType.INTELLISHELL, Feature.INTELLISHELL, FeatureFlags.ROBO.isEnabled() ? IconName.IntelliShell : IconName.GlobalToolBarIntelliShell, () -> appWindow.openIntelliShell(toolbarKey)));
        addSeparator(toolBar);
    }

    private static void addExportImportItems(ToolBar toolBar) {
        // Export and import have no feature, so they always appear; with ROBO they use their own
        // icons.
        addFeatureItem(toolBar, new ToolBarAction(ToolbarItemType.EXPORT, null, FeatureFlags.ROBO.isEnabled() ? IconName.RoboGlobalToolBarExport : IconName.GlobalToolBarExport, () -> appWindow.openExport()), true);
        addSeparator(toolBar);
        addFeatureItem(toolBar, new ToolBarAction(ToolbarItemType.IMPORT, null, FeatureFlags.ROBO.isEnabled() ? IconName.RoboGlobalToolBarImport : IconName.GlobalToolBarImport, () -> appWindow.openImport()), true);
        addSeparator(toolBar);
    }

    /**
     * Text is set only when labels are enabled; spaced items go through setItemText, and others
     * get the name as is.
     */
    private static ToolItem addToolItem(ToolBar toolBar, int style, String name, boolean spaced) {
        ToolItem item = new ToolItem(toolBar, style);

        if (IconSettings.textShown) {
            if (spaced) {
                setItemText(item, name);
            } else {
                item.setText(name);
            }
        }
        return item;
    }

    private static ToolItem addToolItem(ToolBar toolBar, int style, String name) {
        return addToolItem(toolBar, style, name, false);
    }

    private static void addConnectItem(ToolBar toolBar) {
        // The connect item is always the first item and is always added; it has no feature check.
        ToolItem item = addToolItem(toolBar, SWT.DROP_DOWN, ToolbarItemType.CONNECT.getName());
        item.setImage(iconFor(FeatureFlags.ROBO.isEnabled() ? IconName.CreateNewConnection : IconName.GlobalToolBarConnect));

        // Its action carries no runnable; it is registered only so the item gets a tooltip, and
        // ConnectItemSelection handles clicks.
        itemActions.put(item, new ToolBarAction(ToolbarItemType.CONNECT, null, IconName.GlobalToolBarConnect, null));

        item.addSelectionListener(new ConnectItemSelection(item));
    }

    /**
     * Builds a new popup on every call from the non-null recent connections, or one disabled
     * placeholder when there are none. Each entry gets its display name, a 16x16 color swatch or
     * an empty image, and its shortcut if it has one. The menu opens at the item's left edge,
     * below its height plus menuYOffset; for example, bounds x=40, height=30 on Linux give toolbar
     * point (40, 34), converted to display coordinates.
     */
    static void showRecentConnectionsMenu(ToolItem item) {
        Menu menu = new Menu(AppWindow.getShell(), popupMenuStyle);

        List connections = (List) appWindow.getConnectionManager().getRecentConnections().stream().filter(Objects::nonNull).collect(Collectors.toList());
        if (connections.isEmpty()) {
            MenuItem recentItem = new ActionMenuItem(menu, SWT.PUSH);
            recentItem.setText("No recent connections");
            recentItem.setEnabled(false);
        } else {
            for (ConnectionInfo connectionSettings : (List<ConnectionInfo>) connections) {
                ActionMenuItem recentItem = new ActionMenuItem(menu, SWT.PUSH);
                recentItem.setText(connectionSettings.getDisplayName(true));
                Color bg = connectionSettings.getColorSettings().getColor();
                if (bg == null) {
                    recentItem.setEmptyImage();
                } else {
                    recentItem.setImage(IconFactory.colorSwatch(bg, 16, 16));
                }
                ActionId actionId = connectionSettings.getShortcut();
                if (actionId != null) {
                    ShortcutUtils.setMenuAccelerator(recentItem, actionId);
                }

                recentItem.addSelectionListener(new RecentConnectionSelection(connectionSettings));
            }
        }
        Rectangle bounds = item.getBounds();
        Point point = new Point(bounds.x, bounds.height + menuYOffset);
        Point displayPos = toolBar.toDisplay(point);
        menu.setLocation(displayPos.x, displayPos.y);
        menu.setVisible(true);
    }

    private static void addFeatureItem(ToolBar toolBar, ToolBarAction toolBarAction, boolean spaced) {
        // An item whose feature is set but unavailable under the current license is not created at
        // all.
        if(toolBarAction.getAppFeature() != null && !FeatureFlags2.isAvailable(toolBarAction.getAppFeature()))
            return;

        ToolItem item = addToolItem(toolBar, SWT.PUSH, toolBarAction.getItemType().getName(), spaced);
        item.setImage(iconFor(toolBarAction.getIcon()));

        itemActions.put(item, toolBarAction);

        // A later item of the same type would replace the earlier entry here.
        itemsByFeature.put(toolBarAction.getItemType(), item);

        item.addSelectionListener(new ToolbarIconSelectionListener(toolBarAction));
    }

    private static void addFeatureItem(ToolBar toolBar, ToolBarAction toolBarAction) {
        addFeatureItem(toolBar, toolBarAction, false);
    }

    /**
     * The SQL migration drop-down is left out unless its feature is available; its menu comes from
     * ToolItemMenuListener.
     */
    private static void addSqlMigrationItem(ToolBar toolBar) {
        if(!FeatureFlags2.isAvailable(Feature.SQL_MIGRATION))
            return;

        ToolItem item = addToolItem(toolBar, SWT.DROP_DOWN, ToolbarItemType.SQLMIGRATION.getName());
        item.setImage(iconFor(IconName.GlobalToolBarSQLMigration));
        itemActions.put(item, new ToolBarAction(ToolbarItemType.SQLMIGRATION, Feature.SQL_MIGRATION, IconName.GlobalToolBarSQLMigration, null));
        item.addSelectionListener(new ToolItemMenuListener(item, toolBar));
    }


    /**
     * Does nothing on an empty tool bar or right after a separator. Windows, and Linux with icons
     * off, get an 8-pixel separator control and recent macOS a 6-pixel one; other setups get no
     * separator.
     */
    private static void addSeparator(ToolBar toolBar) {
        int lastIndex = toolBar.getItemCount() - 1;
        if(lastIndex == -1)
            return;
        ToolItem lastItem = toolBar.getItem(lastIndex);
        if ((lastItem.getStyle() & SWT.SEPARATOR) == 0) {
            if(onWindows || (onLinux && IconSettings.isNoIcons())) {
                attachIconMenu(SwtUtils.createSeparator(toolBar, 8, true).getControl());
            }
            else if(onRecentMac) {
                attachIconMenu(SwtUtils.createSeparator(toolBar, 6, false).getControl());
            }
        }
    }

    /**
     * Adds a separator of spacer width, or widens the separator already at the end. For example,
     * on Windows an 8-pixel separator from addSeparator becomes 25 wide instead of gaining a
     * neighbour.
     */
    private static void addSpacer(ToolBar toolBar) {
        int lastIndex = toolBar.getItemCount() - 1;
        if(lastIndex == -1)
            return;
        ToolItem lastItem = toolBar.getItem(lastIndex);
        int width = onRecentMac ? 25 : separatorWidth;
        if ((lastItem.getStyle() & SWT.SEPARATOR) == 0) {
            attachIconMenu(SwtUtils.createSeparator(toolBar, width, onRecentMac ? false : true).getControl());
        } else if (lastItem.getWidth() != width) {
            lastItem.setWidth(width);
        }
    }

    /**
     * Returns null when icons are turned off, so items show text only; otherwise the icon path
     * from IconFactory is adjusted using the current icon size before the image is loaded.
     */
    public static Image iconFor(IconName iconName) {
        if (IconSettings.isNoIcons())
            return null;

        String icon = IconFactory.getPath(iconName).replaceAll("", "".formatted(new Object[] { IconSettings.iconSize.getSize(), IconSettings.iconSize.getSize() }));


        return IconFactory.getImage(icon);
    }

    private static void attachIconMenu(Control control) {
        // Tool bar controls get the hide entry and need no callback, because the size and label
        // setters already rebuild the tool bar.
        addIconMenu(control, true, () -> {});
    }

    /**
     * Adds a right-click menu for icon size, labels and, if requested, hiding the tool bar;
     * nothing is added for a null control or under ROBO. Each choice applies the setting, which
     * rebuilds the tool bar, and then runs onIconChange.
     */
    public static void addIconMenu(Control control, boolean includeHideItem, Runnable onIconChange) {
        if(control == null)
            return;

        if(FeatureFlags.ROBO.isEnabled())
            return;

        Menu menu = new Menu(control.getShell());

        MenuItem largeIconsItem = new MenuItem(menu, SWT.CHECK);
        largeIconsItem.setText("Show large icons");
        largeIconsItem.addListener(SWT.Selection, event -> {
            setIconSize(IconSize.LARGE_ICONS);
            onIconChange.run();
        });

        MenuItem smallIconsItem = new MenuItem(menu, SWT.CHECK);
        smallIconsItem.setText("Show small icons");
        smallIconsItem.addListener(SWT.Selection, event -> {
            setIconSize(IconSize.SMALL_ICONS);
            onIconChange.run();
        });

        MenuItem noIconsItem = new MenuItem(menu, SWT.CHECK);
        noIconsItem.setText("Don't show icons");
        noIconsItem.addListener(SWT.Selection, event -> {
            setIconSize(IconSize.NO_ICONS);
            onIconChange.run();
        });

        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem showLabelsItem = new MenuItem(menu, SWT.CHECK);
        showLabelsItem.setText("Show labels");
        showLabelsItem.addListener(SWT.Selection, event -> {
            setShowLabels(showLabelsItem.getSelection());
            onIconChange.run();
        });

        if (includeHideItem) {
            new MenuItem(menu, SWT.SEPARATOR);
            MenuItem hideToolbarItem = new ActionMenuItem(menu, SWT.NONE);
            hideToolbarItem.setText("Hide global toolbar");
            hideToolbarItem.setAccelerator(ActionId.MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR.getFirstAccelerator());
            hideToolbarItem.addListener(SWT.Selection, event -> {
                toggleVisibility();
            });
        }

        control.addListener(SWT.MouseUp, event -> {
            // The check marks are refreshed from IconSettings on every right-click. Labels cannot
            // be toggled while icons are off, and icons cannot be turned off while labels are
            // hidden, so both can never be off together.
            if (event.button == 3) {
                largeIconsItem.setSelection(IconSettings.iconSize == IconSize.LARGE_ICONS);
                smallIconsItem.setSelection(IconSettings.iconSize == IconSize.SMALL_ICONS);
                noIconsItem.setSelection(IconSettings.iconSize == IconSize.NO_ICONS);

                showLabelsItem.setSelection(IconSettings.textShown);

                showLabelsItem.setEnabled(!IconSettings.isNoIcons());
                noIconsItem.setEnabled(!IconSettings.isTextHidden());

                menu.setVisible(true);
            }
        });
    }

    public static void resetHeightHint(ToolBar toolBar) {
        // The container's height hint follows the current item width.
        setHeightHint(toolBar, IconSettings.getItemWidth());
    }

    private static void setHeightHint(ToolBar toolBar, int heightHint) {
        Object layoutData = toolBar.getParent().getLayoutData();
        // Only a GridData hint is changed; the redraw and relayout run in every case.
        if (layoutData instanceof GridData) {
            GridData gridData = (GridData)layoutData;
            gridData.heightHint = heightHint;
        }
        toolBar.getParent().redraw();
        AppWindow.getShell().layout(true, true);
        appWindow.relayout();
    }

    private static void applyVisibility(boolean visibility) {
        persistVisibility(visibility);
        updateMacVisibility(visibility);

        // The shell's bounds are saved before the toggle and put back afterwards so the window
        // keeps its size and place; in full screen they are left alone.
        Rectangle bounds = AppWindow.getShell().getFullScreen() ? null : AppWindow.getShell().getBounds();
        toolBar.setVisible(visibility);
        if (bounds != null) {
            AppWindow.getShell().setBounds(bounds);
        }

        // A value of -1 lets the layout size the visible tool bar; when hidden, a 5-pixel strip
        // stays, or none on macOS.
        setHeightHint(toolBar, visibility ? -1 : SwtUtils.scale(onMac ? 0 : 5));
        if (appWindow.getSideBar() != null) {
            appWindow.getSideBar().refresh();
        }
    }

    private static void updateMacVisibility(boolean visibility) {
        // Only pre-Monterey macOS clears the items and swaps native views on hide; showing again
        // after that restores the view and refills the items.
        boolean fix = onMac && !onRecentMac;
        if (!visibility && fix) {
            clearItems(toolBar);
            suspendedForMac = true;
            swapViewField(false);
        } else {
            if (visibility && suspendedForMac) {
                swapViewField(true);
                populateItems(toolBar);
            }
        }
    }

    public static boolean isShown() {
        if (toolBar != null && !toolBar.isDisposed()) {
            return toolBar.isVisible();
        }
        return false;
    }

    public static void toggleVisibility() {
        if (toolBar == null || toolBar.isDisposed())
            return;
        // Redraw is suspended everywhere except Windows and turned back on unconditionally.
        if (!onWindows)
            toolBar.setRedraw(false);
        applyVisibility(!toolBar.isVisible());
        toolBar.setRedraw(true);
        // After hiding, a toast tells the user how to bring the tool bar back, including the
        // current shortcut.
        if (!toolBar.isVisible())
            NotificationManager.INSTANCE.showToast(AppWindow.getShell(), NotificationStyle.INFO, "The global toolbar has been hidden and can be re-enabled through the View menu, or using the shortcut " + ActionId.MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR.formatFirstKeyCombination());
    }

    private static void persistVisibility(boolean show) {
        // The stored flag means hidden, so it is the inverse of show; its default false makes a
        // first run show the tool bar.
        AppPreferences.getInstance().getSettings().setBoolean("AppWindow.shell.", !show);
    }

    private static boolean loadVisibility() {
        // ROBO ignores the preferences: it forces ROBO icons, labels on and the tool bar shown.
        if(FeatureFlags.ROBO.isEnabled()) {
            IconSettings.setIconSize(IconSize.ROBO_ICONS);
            IconSettings.setTextShown(true);
            return true;
        }else{
            IconSettings.setIconSize(IconSize.fromInt(AppPreferences.getInstance().getToolbarIconSize()));
            IconSettings.setTextShown(AppPreferences.getInstance().isToolbarTextShown());
        }
        return !AppPreferences.getInstance().getSettings().getBoolean("AppWindow.shell.", false);
    }

    public static void reloadVisibility() {
        // Only re-reads the icon and label settings; the visibility result is dropped and nothing
        // is rebuilt.
        loadVisibility();
    }

    // On older macOS the hidden toolbar borrows the container's native view and gets its own back when shown again
    private static void swapViewField(boolean pull) {
        if (SwtUtils.isDisposed(toolBar) || !onMac || onRecentMac) {
            return;
        }
        try {
            // On hide, the tool bar's own view is kept in savedView and the container's view is
            // written into the tool bar through reflection; any failure leaves things as they
            // were, with no error.
            if (!pull) {
                Field viewField = Control.class.getDeclaredField("view");
                viewField.setAccessible(true);
                savedView = viewField.get(toolBar);
                Object tbView = viewField.get(toolBarContainer);
                FieldUtils.writeField(toolBar, "view", tbView);
            } else if (savedView != null) {
                // Clearing savedView makes a second show, and the close listener, do nothing.
                FieldUtils.writeField(toolBar, "view", savedView);
                savedView = null;
            }
        } catch (Exception exception) {
        }
    }

    static void showTooltip(MouseEvent e) {
        // Any earlier popup is disposed first, so at most one tooltip shows.
        hideTooltip();

        ToolItem item = toolBar.getItem(new Point(e.x, e.y));
        if (item != null) {
            String tooltipText = tooltipTextFor(item);
            if (tooltipText != null) {
                // The popup opens at the mouse position in display coordinates and is marked when
                // the item is disabled.
                tooltipPopup = new TooltipPopup(toolBar.toDisplay(e.x, e.y), toolBar.getShell(), tooltipText, !item.isEnabled());
            }
        }
    }

    /**
     * Items without a registered action, such as separators, give null and so get no popup.
     * Disabled items get an extra sentence naming the lowest edition that enables their feature.
     */
    private static String tooltipTextFor(ToolItem item) {
        if((ToolBarAction)itemActions.get(item) != null) {
            ToolbarItemType itemType = ((ToolBarAction) itemActions.get(item)).getItemType();
            Feature feature = ((ToolBarAction) itemActions.get(item)).getAppFeature();
            return itemType.getToolTipText() + (item.isEnabled() ? "" : ".\n\n" + "This tool is available from Acme Workbench " + feature.minimumEnablingEdition().displayString() + ".");
        }
        return null;
    }

    public static void hideTooltip() {
        if (tooltipPopup != null) {
            tooltipPopup.dispose();
        }
    }

    public static void setIconSize(IconSize iconSize) {
        // Changing the size rebuilds the items so every icon is loaded again at the new size.
        IconSettings.setIconSize(iconSize);
        rebuildToolBar();
    }

    public static IconSize getIconSize() {
        return IconSettings.iconSize;
    }

    public static void setShowLabels(boolean showLabels) {
        // Rebuilds so that text is set on, or left off, every new item.
        IconSettings.setTextShown(showLabels);
        rebuildToolBar();
    }

    public static boolean areLabelsShown() {
        return IconSettings.isTextShown();
    }
}
