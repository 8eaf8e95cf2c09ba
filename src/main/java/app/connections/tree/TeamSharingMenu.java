/*
 * Builds the right-click menus for a tree of saved queries, tasks, connections, shared folders and
 * sharing invites, and tracks which folder the current selection points at. When a menu is needed,
 * populateMenu stores the menu in contextMenu and passes a TeamSharingVisitor to the clicked node;
 * the node's accept picks the visit overload for its type, which calls the matching add...Menu
 * method to fill that stored menu. Most item handlers first pass a feature check at click time,
 * then load the node's model asynchronously and run the dialog or action from the completion
 * callback through SwtUtils.runSafely. Shared-folder changes call InvitationRepository and, on
 * success, mark ShareCache outdated.
 */
package app.connections.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.MenuUtils;
import t3.eldanex.gui.bookmarks.BookmarkApplyDialog;
import t3.eldanex.gui.bookmarks.BookmarkEditor;
import t3.eldanex.gui.settings.BookmarkSettings;
import t3.eldanex.gui.types.BaseTypeProvider;
import t3.eldanex.mongodb.app.SafeRunner;
import t3.task.TaskDialogs;
import app.task.TaskRegistry;
import app.task.ui.TasksTab;
import app.utils.Feature;
import app.utils.FeatureFlags;
import app.utils.FeatureFlags2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionHandle;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionRegistry;
import t3.utils.connman.defaults.ConnectionLookup;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.dialogs.ViewerFactory;
import app.common.licensing.dialog.VerificationDialog;
import app.sharing.invites.InvitationManager;
import t3.sharing.ui.InvitesDialog;
import t3.sharing.quickshare.QuickShareDialog;
import t3.sharing.ui.roles.ShareAccessDialog;
import t3.sharing.api.InvitationRepository;
import t3.sharing.BookmarkQuery;
import t3.sharing.SharedResource;
import t3.sharing.shares.ShareCache;
import t3.folders.SharedFolder;
import t3.sqlnosql.connections.SqlConnection;
import t3.utils.query.QueryModel;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;
import t3.utils.telemetry.AiHelperTelemetry;
import t3.utils.gui.theming.Theme;
import t3.utils.userdata.bookmarks.common.BookmarkSource;
import t3.utils.userdata.bookmarks.common.BookmarkEditResult;
import t3.utils.usage.events.bookmarks.ResourceLocation;
import t3.utils.userdata.bookmarks.common.ShareHelper;
import t3.utils.userdata.bookmarks.common.ShareOperation;
import t3.utils.userdata.bookmarks.common.dialogs.BookmarkEditDialog;
import t3.utils.userdata.bookmarks.common.dialogs.FolderNameDialog;

/**
 * Tree of the user's resources (queries, tasks, connections, shared folders) with their context menus.
 */
public class TeamSharingMenu extends BaseTab {

    /**
     * Menu being filled by the current populateMenu call. Every visit method reads it, so it must
     * be assigned before item.accept runs; each new call replaces it.
     */
    Menu contextMenu;
    /**
     * Set by refreshSelection only when exactly one item is selected and that item is a
     * ConnectionNode; null otherwise.
     */
    private ConnectionNode selectedFolder;
    /**
     * Set by refreshSelection from the first selected item, whatever the selection size.
     */
    private boolean selectionIsWorkspace;

    public TeamSharingMenu(AppWindow appWin, Composite comp, Runnable seeMoreQueries) {
        super(appWin, comp, ToolBarFactory.STYLE);

        // Repaints draw a border in the themed "smooth-border" colour, with the system gray passed
        // as the default colour.
        addPaintListener(paintEvent ->
                SwtUtils.drawBorder(paintEvent.gc, TeamSharingMenu.this, Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), true, false, false, false));

        // Selection changes go to SelectedFolderListener, which receives this tab and the
        // seeMoreQueries callback.
        tree.addSelectionListener(new SelectedFolderListener(this, seeMoreQueries));
    }

    public ConnectionCache getTreeRoot() {
        return treeRoot;
    }

    public ConnectionNode getSelectedFolder() {
        return selectedFolder;
    }

    /**
     * Returns true if the first selected item belongs to the workspace root.
     */
    public boolean isSelectionWorkspace() {
        return selectionIsWorkspace;
    }

    final void refreshSelection() {
        // Both fields are cleared first, so an empty tree or an unmatched selection never leaves
        // values from an earlier selection behind.
        selectedFolder = null;
        selectionIsWorkspace = false;

        if (SwtUtils.isEmptyTree(tree)) {
            return;
        }
        TreeItem[] selection = tree.getSelection();
        // The workspace flag looks only at the first selected item. With two items selected and
        // the first under a WorkspaceRoot, the flag is true while selectedFolder stays null,
        // because the block below needs exactly one item.
        if (selection.length >= 1) {
            Object data = selection[0].getData();
            if (data instanceof TreeNode) {
                TreeNode item = (TreeNode) data;
                selectionIsWorkspace = item.getRoot() instanceof WorkspaceRoot;
            }
        }

        if (selection.length == 1) {
            Object data = selection[0].getData();
            if (data instanceof ConnectionNode) {
                selectedFolder = (ConnectionNode) data;
            }
        }
    }

    @Override
    public void populateMenu(Menu menu, TreeNode item) {
        // Stored before dispatch because the visitor methods take the menu from this field rather
        // than as a parameter.
        this.contextMenu = menu;
        item.accept(new TeamSharingVisitor(this));
    }

    // -------------------- //
    // Query Menu Functions
    // -------------------- //

    private void addBookmarkMenu(SavedQueryNode bm, Menu menu) {
        // The isLoaded checks split saved queries into two exclusive shapes: an unloaded node gets
        // Open (as default), Edit, Share and Quick Share, while a loaded node gets the default
        // item and, if expandable, Rename folder.
        if (!bm.isLoaded()) {
            addOpenBookmarkItem(bm, menu);
        }

        if (bm.isLoaded()) {
            addFolderBookmarkItems(bm, menu);
        } else {
            addEditBookmarkItem(bm, menu);

            // Add the 'Share' item
            ShareHelper.create(menu, (BookmarkQuery) bm.getBookmarkQuery(), bm.getDisplayName()).build();
            MenuUtils.addTrailingSeparator(menu);

            // The flag only decides whether the item is shown; when clicked, quickShareResource
            // still runs its own feature check and access confirmation.
            if (FeatureFlags.TEAM_SHARING.isEnabled()) {
                // The bookmark is loaded asynchronously before sharing; quickShareResource is run
                // on the UI thread from the completion callback.
                addItem(menu, String.format("&Quick Share %s", bm.getDisplayName()), se -> bm.loadBookmark().thenAccept(b -> SwtUtils.runSafely(() -> quickShareResource(b, bm.getDisplayName().toString()))));
            }
        }


        // Added for both shapes of node, after a separator, whenever the Query Manager flag is on.
        if (FeatureFlags.BOOKMARK_MANAGER_TAB.isEnabled()) {
            MenuUtils.addTrailingSeparator(menu);
            addItem(menu, "&Open Query Manager", se -> {
                appWindow.openQueryManager();
            });
        }
    }

    private void addEditBookmarkItem(SavedQueryNode bm, Menu menu) {
        // Checks run at click time in this order: a null query returns silently, SQL-type queries
        // also need the SQL_QUERY feature, and then every query needs SAVED_QUERIES_AND_HISTORY.
        // Telemetry records the opening before the bookmark has loaded.
        addItem(menu, String.format("&Edit %s", bm.getDisplayName()), se -> {
            if (bm.getBookmarkQuery() == null) {
                return;
            }
            if(BaseTypeProvider.getSqlTypeId().equals(bm.getBookmarkQuery().getSettings().getTypeId())) {
                if (!FeatureFlags2.checkFeature(tree.getShell(), Feature.SQL_QUERY)) return;
            }
            if (!FeatureFlags2.checkFeature(AppWindow.getShell(), Feature.SAVED_QUERIES_AND_HISTORY)) {
                return;
            }
            AiHelperTelemetry.INSTANCE.logEditBookmarkOpened(ResourceLocation.MY_RESOURCES, ShareOperation.QUERIES_CONTEXT_MENU);
            bm.loadBookmark().thenAccept(t -> SwtUtils.runSafely(() -> {
                BookmarkEditDialog ed = new BookmarkEditDialog(AppWindow.getShell(), t);
                BookmarkEditResult editResult;
                // Exactly one edit event is logged per opened dialog: OK logs the dialog's own
                // result, a non-OK close after deletion logs BOOKMARK_DELETED, and any other close
                // logs BOOKMARK_NOT_SAVED.
                if (ed.open() == Window.OK) {
                    editResult = ed.getResult();
                } else if (ed.isDeleted()) {
                    editResult = BookmarkEditResult.BOOKMARK_DELETED;
                } else {
                    editResult = BookmarkEditResult.BOOKMARK_NOT_SAVED;
                }
                AiHelperTelemetry.INSTANCE.logBookmarkEdited(ResourceLocation.MY_RESOURCES, ShareOperation.QUERIES_CONTEXT_MENU, editResult);
            }));
        });
    }

    private void addFolderBookmarkItems(SavedQueryNode bm, Menu menu) {
        // Loaded nodes get the base tab's default item as the menu default; the rename item exists
        // only for expandable nodes and opens FolderNameDialog on the loaded bookmark.
        menu.setDefaultItem(addDefaultItem(bm, menu));

        if (bm.isExpandable()) {
            addItem(menu, "&Rename folder", se -> {
                if (!FeatureFlags2.checkFeature(AppWindow.getShell(), Feature.SAVED_QUERIES_AND_HISTORY)) {
                    return;
                }
                bm.loadBookmark().thenAccept(t -> SwtUtils.runSafely(() -> new FolderNameDialog(AppWindow.getShell(), t).open()));
            });
        }
    }

    private void addOpenBookmarkItem(SavedQueryNode bm, Menu menu) {
        // The Open item becomes the menu default. Its handler needs SAVED_QUERIES_AND_HISTORY,
        // then opens BookmarkApplyDialog on the loaded bookmark.
        menu.setDefaultItem(addItem(menu, String.format("&Open %s", bm.getDisplayName()), se -> {
            if (!FeatureFlags2.checkFeature(AppWindow.getShell(), Feature.SAVED_QUERIES_AND_HISTORY)) {
                return;
            }

            bm.loadBookmark().thenAccept(t -> SwtUtils.runSafely(() -> {
                // The dialog's open() return code is turned into a ResourceLocation by ordinal
                // before it is logged, so those return codes must line up with the enum's order.
                ResourceLocation resourceLocation = ResourceLocation.fromOrdinal((new BookmarkApplyDialog(AppWindow.getShell(), t)).open());
                AiHelperTelemetry.INSTANCE.logBookmarkApplied(resourceLocation, BookmarkSource.MY_QUERIES_CONTEXT_MENU);
            }));
        }));
    }

    // -------------------- //
    // Task Menu Functions
    // -------------------- //

    private void addTaskMenu(ModelOwner task, Menu menu) {
        // Expandable task nodes are treated as folders: they get the default item and the label
        // "folder", while leaves are labelled "task". Either way the labels end up in the item
        // text and the error titles, such as "Failed to delete folder".
        if (task.isExpandable()) {
            menu.setDefaultItem(addDefaultItem(task, menu));
            addTaskRenameDeleteItems(task, "folder", menu);
        } else {
            addTaskRenameDeleteItems(task, "task", menu);
        }

        MenuUtils.addTrailingSeparator(menu);

        addItem(menu, "&Manage tasks", se -> {
            // The Tasks tab may be absent, in which case nothing happens; otherwise its filter is
            // set to this node's owner id.
            TasksTab tasksTab = appWindow.getTasksTab();
            if (tasksTab != null) {
                tasksTab.setFilter(task.getOwnerId());
            }
        });
    }

    private void addTaskAction(Menu menu, String text, ModelOwner task, String failurePrefix) {
        // The item deletes the task. It needs the TASKS feature and a delete confirmation for a
        // one-element list holding this owner id; a cancelled confirmation leaves the registry
        // untouched, and any exception from the delete is shown in an error box titled with
        // failurePrefix.
        addItem(menu, text, se -> {
            if (!FeatureFlags2.checkFeature(getShell(), Feature.TASKS)) {
                return;
            }
            if (!TaskDialogs.confirmDelete(List.of(task.getOwnerId()), AppWindow.getShell())) {
                return;
            }
            try {
                TaskRegistry.getInstance().delete(task.getOwnerId());
            } catch (Exception ex) {
                MessageBoxes.showErrorException(AppWindow.getShell(), failurePrefix, ex);
            }
        });
    }

    private void addTaskRenameDeleteItems(ModelOwner task, String label, Menu menu) {
        addItem(menu, "&Rename " + label, se -> {
            if (!FeatureFlags2.checkFeature(getShell(), Feature.TASKS)) {
                return;
            }
            // A null name ends the action without touching the registry; a failed rename shows the
            // exception's message under the title "Failed to rename " plus the label.
            String newName = TaskDialogs.promptName(task.getOwnerId(), getShell());
            if (newName == null) {
                return; // user cancelled
            }
            try {
                TaskRegistry.getInstance().rename(task.getOwnerId(), newName);
            } catch (Exception ex) {
                MessageDialog.openError(AppWindow.getShell(), "Failed to rename " + label, ex.getMessage());
            }
        });

        addTaskAction(menu, "&Delete " + label, task, "Failed to delete " + label);
    }

    // -------------------- //
    // Connection Menu Functions
    // -------------------- //

    private void addConnectionMenu(SharedFolderNode c, Menu menu) {
        // Loaded connection nodes get the default item and, if expandable, Rename; unloaded nodes
        // get Edit instead. Delete and Create new connection need an expandable node, and Quick
        // Share needs the sharing flag and an unloaded node.
        if (c.isLoaded()) {
            addConnectionRenameItem(c, menu);
        } else {
            addConnectionEditItem(c, menu);
        }

        if (c.isExpandable()) {
            addConnectionDeleteItem(c, menu);
        }

        MenuUtils.addTrailingSeparator(menu);
        if (FeatureFlags.TEAM_SHARING.isEnabled()) {
            if (!c.isLoaded()) {
                addItem(menu, "&Quick Share connection", se -> c.loadChildren().thenAccept(sf -> SwtUtils.runSafely(() -> quickShareResource(sf, "connection"))));
            }
            MenuUtils.addTrailingSeparator(menu);
        }

        addItem(menu, "&Manage connections", se -> {
            // Manage and Create both wait for loadChildren and pass its result to the connection
            // actions, so the node's model is loaded before any dialog opens.
            c.loadChildren().thenAccept(sf -> SwtUtils.runSafely(() -> connectionActions().manageConnection(sf)));
        });

        if (c.isExpandable()) {
            addItem(menu, "&Create new connection", se -> c.loadChildren().thenAccept(sf -> SwtUtils.runSafely(() -> connectionActions().editConnection(sf))));
        }
    }

    private void addConnectionDeleteItem(SharedFolderNode c, Menu menu) {
        addItem(menu, "&Delete", se -> {
            // Delete needs the SQL_IMPORT feature before the node's model is loaded.
            if (!FeatureFlags2.checkFeature(AppWindow.getShell(), Feature.SQL_IMPORT)) {
                return;
            }

            c.loadChildren().thenAccept(sf -> SwtUtils.runSafely(() -> {
                ConnectionManager conMan = ConnectionManager.getInstance();
                // The one connection is wrapped in a mutable ArrayList. The dialog parent is the
                // main window's shell when the inline-dialogs preference is on, and this tab's
                // shell otherwise.
                conMan.deleteConnections(new ArrayList<>(List.of(sf)), AppWindow.getSession().getPreferences().isInlineDialogs() ? AppWindow.getShell() : getShell());
            }));
        });
    }

    private void addConnectionEditItem(SharedFolderNode c, Menu menu) {
        addItem(menu, "&Edit", se -> {
            if (!FeatureFlags2.checkFeature(AppWindow.getShell(), Feature.SQL_IMPORT)) {
                return;
            }

            // The node id must be a UUID string; UUID.fromString throws IllegalArgumentException
            // for any other text. The current owner from the same manager is passed along.
            ConnectionManager.getInstance().editConnection(UUID.fromString(c.getId()), ConnectionManager.getInstance().getCurrentOwner());
        });
    }

    private void addConnectionRenameItem(SharedFolderNode c, Menu menu) {
        // Rename needs SQL_IMPORT and passes the manager's default preferences together with the
        // loaded model.
        menu.setDefaultItem(addDefaultItem(c, menu));
        if (c.isExpandable()) {
            addItem(menu, "&Rename", se -> {
                if (!FeatureFlags2.checkFeature(AppWindow.getShell(), Feature.SQL_IMPORT)) {
                    return;
                }

                c.loadChildren().thenAccept(sf -> SwtUtils.runSafely(() -> {
                    ConnectionManager conMan = ConnectionManager.getInstance();
                    conMan.renameConnection(sf, conMan.getPreferences().getDefault());
                }));
            });
        }
    }

    /**
     * Same layout as addConnectionMenu, but every action goes through ConnectionRegistry and
     * openConnectionDialog. The order is Connect or Rename, Delete, Quick Share, Create new
     * connection and Manage connections; Create uses the flags (false, true, ..., false) and
     * Manage uses (true, false, ..., true).
     */
    private void addSqlConnectionMenu(SharedConnectionNode c, Menu menu) {
        if (c.isLoaded()) {
            addRenameConnectionItem(c, menu);
        } else {
            addConnectItem(c, menu);
        }

        if (c.isExpandable()) {
            addDeleteConnectionItem(c, menu);
        }

        addQuickShareConnectionItem(c, menu);

        if (c.isExpandable()) {
            MenuUtils.addTrailingSeparator(menu);
            addItem(menu, "&Create new connection", se -> c.loadChildren().thenAccept(sf -> SwtUtils.runSafely(() -> connectionActions().openConnectionDialog(false, true, sf, false))));
        }

        addItem(menu, "&Manage connections", se -> {
            c.loadChildren().thenAccept(sf -> SwtUtils.runSafely(() -> connectionActions().openConnectionDialog(true, false, sf, true)));
        });
    }

    private void addQuickShareConnectionItem(SharedConnectionNode c, Menu menu) {
        if (!FeatureFlags.TEAM_SHARING.isEnabled()) {
            return;
        }
        // For example, a loaded or non-expandable node gets no Quick Share item and no separator,
        // even with sharing enabled.
        if (!c.isExpandable() || c.isLoaded()) {
            return;
        }

        MenuUtils.addTrailingSeparator(menu);
        addItem(menu, "&Quick Share connection", se -> c.loadChildren().thenAccept(sf -> SwtUtils.runSafely(() -> quickShareResource(sf, "connection"))));
    }

    private void addDeleteConnectionItem(SharedConnectionNode c, Menu menu) {
        // Unlike the SharedFolderNode variant, this delete has no feature check; it picks the
        // parent shell with the same inline-dialogs rule.
        addItem(menu, "&Delete", se -> c.loadChildren().thenAccept(sf -> SwtUtils.runSafely(() -> {
                    ConnectionRegistry conMan = ConnectionRegistry.getInstance();
                    conMan.deleteConnections(new ArrayList<>(List.of(sf)), AppWindow.getSession().getPreferences().isInlineDialogs() ? AppWindow.getShell() : getShell());
                }))
        );
    }

    private void addConnectItem(SharedConnectionNode c, Menu menu) {
        menu.setDefaultItem(addItem(menu, "&Connect", se -> {
            // A null loaded connection makes Connect do nothing, and no telemetry is logged in
            // that case.
            c.loadChildren().thenAccept(sf -> SwtUtils.runSafely(() -> {
                if (sf == null) {
                    return;
                }
                AiHelperTelemetry.INSTANCE.logOpenedConnectionFromMyConnectionResources();
                connectionActions().connect(sf, true, ConnectionAction.MY_RESOURCES);
            }));
        }));

        if (c.isExpandable()) {
            // The Edit item appears only for expandable nodes and needs getId to be a UUID string.
            addItem(menu, "&Edit", se -> ConnectionRegistry.getInstance().editConnection(UUID.fromString(c.getId()), ConnectionRegistry.getInstance().getCurrentOwner()));
        }
    }

    private void addRenameConnectionItem(SharedConnectionNode c, Menu menu) {
        // Loaded SQL connections get the default item and, if expandable, a Rename that uses the
        // registry's default preferences.
        menu.setDefaultItem(addDefaultItem(c, menu));
        if (c.isExpandable()) {
            addItem(menu, "&Rename", se -> c.loadChildren().thenAccept(sf -> SwtUtils.runSafely(() -> {
                ConnectionRegistry conMan = ConnectionRegistry.getInstance();
                conMan.renameConnection(sf, conMan.getPreferences().getDefault());
            })));
        }
    }

    // -------------------- //
    // Other menu functions
    // -------------------- //

    private void addQueryMenu(SavedQueriesFolder tab, final Menu menu) {
        menu.setDefaultItem(addDefaultItem(tab, menu));

        if (tab.isExpandable()) {
            // The new query is created against the tab's root, which must be a ResourceFolder;
            // createQuery then chooses the query settings from the root's concrete type.
            addItem(menu, "&Create new query", se -> createQuery((ResourceFolder) tab.getRoot()));
        }

        MenuUtils.addTrailingSeparator(menu);

        if (FeatureFlags.BOOKMARK_MANAGER_TAB.isEnabled()) {
            addItem(menu, "&Open Query Manager", se -> {
                appWindow.openQueryManager();
            });
        }
    }

    private void addTaskFolderMenu(TaskFolderNode taskFolder, final Menu menu) {
        menu.setDefaultItem(addDefaultItem(taskFolder, menu));

        if (taskFolder.isExpandable()) {
            // Task creation is handed to the main window and is offered only for expandable task
            // folders.
            addItem(menu, "&Create new task", se -> appWindow.createTask());
        }

        MenuUtils.addTrailingSeparator(menu);

        addItem(menu, "&Manage tasks", se -> {
            appWindow.getTasksTab();
        });
    }

    private void addFolderMenu(ConnectionsFolderBase node, Menu menu) {
        menu.setDefaultItem(addDefaultItem(node, menu));

        // A ConnectionsFolder uses ConnectionRegistry preferences and connection dialogs on
        // ConnectionInfo; any other folder base uses ConnectionManager preferences and
        // SqlConnection actions.
        boolean isCloudStudio = node instanceof ConnectionsFolder;

        ConnectionLookup preferences = isCloudStudio ? ConnectionRegistry.getInstance().getPreferences() : ConnectionManager.getInstance().getPreferences();
        // The default handle depends on the parent: a ConnectionNode parent gives the settings for
        // its shared folder, a SharedFolder parent gives that folder's settings, and any other
        // parent gives the fallback.
        Supplier<?> defaultValue = () -> {
            if (node.getParent() instanceof ConnectionNode) {
                return preferences.forConnection(((ConnectionNode) node.getParent()).getSharedFolder());
            } else if (node.getParent() instanceof SharedFolder) {
                return preferences.forSharedFolder((SharedFolder) node.getParent());
            }

            return preferences.fallback();
        };

        Consumer<ConnectionHandle> open;
        Consumer<ConnectionHandle> manage;
        if (isCloudStudio) {
            open = c -> connectionActions().openConnectionDialog(false, true, (ConnectionInfo) c, false);
            manage = c -> connectionActions().openConnectionDialog(true, false, (ConnectionInfo) c, true);
        } else {
            open = c -> connectionActions().editConnection((SqlConnection) c);
            manage = c -> connectionActions().manageConnection((SqlConnection) c);
        }

        // The default is computed once, while the menu is built, so both items act on the same
        // handle; the casts in open and manage throw ClassCastException at click time if the
        // handle is not of that branch's type.
        ConnectionHandle def = (ConnectionHandle) defaultValue.get();

        if (node.isExpandable()) {
            addItem(menu, "&Create new connection", se -> open.accept(def));
        }

        MenuUtils.addTrailingSeparator(menu);

        addItem(menu, "&Manage connections", se -> manage.accept(def));
    }

    private void addSharedFolderMenu(ConnectionNode node, final Menu menu) {
        // Administrators get Rename, "Manage access and invite members" and Delete for everyone;
        // other members see "View folder access". Every member gets Leave folder.
        menu.setDefaultItem(addDefaultItem(node, menu));

        if (node.isAdmin()) {
            addItem(menu, "&Rename shared folder", se -> renameSharedFolder(node));
        }

        addItem(menu, node.isAdmin() ? "&Manage access and invite members" : "View folder access", se -> showFolderAccess(node));

        MenuUtils.addTrailingSeparator(menu);
        if (node.isAdmin()) {
            addDeleteSharedFolderItem(node, menu);
        }

        addItem(menu, "&Leave folder", se -> {
            if (MessageBoxes.askOkCancel(AppWindow.getShell(), "Leave folder", "Are you sure you want to leave the folder \"" + node.getName() + "\"?")) {
                // supplyAsync with no executor runs the leave call on the common fork-join pool,
                // off the UI thread. Because of that, the failure warning is posted back to the
                // shell, while success only marks the share cache outdated.
                CompletableFuture.supplyAsync(() -> InvitationRepository.leaveFolder(node.getSharedFolder().getId().toHexString())).thenAccept(success -> {
                    if(!success) {
                        SwtUtils.runLaterOnShell(AppWindow.getShell(), (Runnable) () ->
                                MessageBoxes.showWarning(AppWindow.getShell(), "Leaving failed", "Folder could not be left. Are you the only administrator of this folder?")
                        );
                    } else {
                        ShareCache.INSTANCE.setCacheOutdated();
                    }
                });
            }
        });
    }

    private void addDeleteSharedFolderItem(ConnectionNode node, final Menu menu) {
        addItem(menu, "&Delete folder for everyone", se -> {
            if (MessageBoxes.askOkCancel(AppWindow.getShell(), "Delete folder", "Are you sure you want to permanently delete the folder \"" + node.getName() + "\" for everyone?")) {
                // Runs like Leave folder: after confirmation the delete call runs off the UI
                // thread, a failure is reported on the shell with a warning, and success marks
                // ShareCache outdated.
                CompletableFuture.supplyAsync(() -> InvitationRepository.deleteFolder(node.getSharedFolder().getId().toHexString())).thenAccept(success -> {
                    if(!success) {
                        SwtUtils.runLaterOnShell(AppWindow.getShell(), (Runnable) () ->
                                MessageBoxes.showWarning(AppWindow.getShell(), "Deletion failed", "Folder could not be deleted. Are you not an administrator of this folder?")
                        );
                    } else {
                        ShareCache.INSTANCE.setCacheOutdated();
                    }
                });
            }
        });
    }

    public void showFolderAccess(ConnectionNode node) {
        // A null node is a no-op; otherwise the access dialog opens for the node's shared folder,
        // and the admin-only actions depend on the node's admin flag.
        if (node == null) {
            return;
        }

        ShareAccessDialog permissionsDialog = new ShareAccessDialog(node.getSharedFolder());
        permissionsDialog.open();
    }

    private void addInviteItems(Menu menu, InviteNode invite) {
        // Review, Accept and Decline each repeat the TEAM_SHARING check at click time, so a menu
        // built earlier still cannot act once the feature is unavailable.
        addItem(menu, "Review invite", se -> {
            if (!FeatureFlags2.checkFeature(AppWindow.getShell(), Feature.TEAM_SHARING)) {
                return;
            }
            invite.review();
        });
        MenuUtils.addTrailingSeparator(menu);
        addItem(menu, "Accept invite", se -> {
            if (!FeatureFlags2.checkFeature(AppWindow.getShell(), Feature.TEAM_SHARING)) {
                return;
            }
            invite.accept();
        });
        addItem(menu, "Decline invite", se -> {
            if (!FeatureFlags2.checkFeature(AppWindow.getShell(), Feature.TEAM_SHARING)) {
                return;
            }
            invite.decline();
        });
    }

    private void addInviteItemsFor(Menu menu, ShareItemHolder item) {
        // Same three items as addInviteItems, applied to a quick-share item holder instead of a
        // folder invite.
        addItem(menu, "Review invite", se -> {
            if (!FeatureFlags2.checkFeature(AppWindow.getShell(), Feature.TEAM_SHARING)) {
                return;
            }
            item.review();
        });
        MenuUtils.addTrailingSeparator(menu);
        addItem(menu, "Accept invite", se -> {
            if (!FeatureFlags2.checkFeature(AppWindow.getShell(), Feature.TEAM_SHARING)) {
                return;
            }
            item.accept();
        });
        addItem(menu, "Decline invite", se -> {
            if (!FeatureFlags2.checkFeature(AppWindow.getShell(), Feature.TEAM_SHARING)) {
                return;
            }
            item.decline();
        });
    }

    final void addDeclineAllInvitesItem(Menu menu) {
        // Declines the quick-share requests in one call; the folder invites have their own bulk
        // items in addAllInvitesItems.
        addItem(menu, "Decline all invites", se -> {
            if (!FeatureFlags2.checkFeature(AppWindow.getShell(), Feature.TEAM_SHARING)) {
                return;
            }
            InvitationManager.INSTANCE.declineAllQuickShareInvitations();
        });
    }

    final void addAllInvitesItems(Menu menu) {
        // The bulk items act on shared-folder invitations; Review opens the full invites dialog
        // rather than a single invite.
        addItem(menu, "Review invites", se -> {
            if (!FeatureFlags2.checkFeature(AppWindow.getShell(), Feature.TEAM_SHARING)) {
                return;
            }
            new InvitesDialog(AppWindow.getShell()).open();
        });
        MenuUtils.addTrailingSeparator(menu);
        addItem(menu, "Accept all invites", se -> {
            if (!FeatureFlags2.checkFeature(AppWindow.getShell(), Feature.TEAM_SHARING)) {
                return;
            }
            InvitationManager.INSTANCE.acceptAllSharedFolderInvitations();
        });
        addItem(menu, "Decline all invites", se -> {
            if (!FeatureFlags2.checkFeature(AppWindow.getShell(), Feature.TEAM_SHARING)) {
                return;
            }
            InvitationManager.INSTANCE.declineAllSharedFolderInvitations();
        });
    }

    public void quickShareResource(SharedResource resource, String text) {
        // Three outcomes: a failed feature check returns, a confirmed access opens
        // QuickShareDialog on the shell and returns, and a refused confirmation shows the sign-in
        // warning only when InvitationRepository reports no authentication. An authenticated user
        // who is refused gets no message here.
        Shell shell = AppWindow.getShell();
        if (!FeatureFlags2.checkFeature(shell, Feature.TEAM_SHARING)) {
            return;
        }
        if (VerificationDialog.confirmAccess(shell, "Quick Share " + text, "Quick Share a " + text, "quick share resource")) {
            SwtUtils.runOnShell(shell, (Runnable) () ->
                    new QuickShareDialog(AppWindow.getShell(), resource).open()
            );
            return;
        }

        if (!InvitationRepository.isAuthenticated()) {
            MessageBoxes.showWarningOrDialog(shell, "Team Sharing not available", "Team Sharing is currently only available to users of account-based licenses. " +
                    "Please sign in to a Northwind Account which has a license associated with it.", false);
        }
    }

    private void quickShareResource(ConnectionInfo connection, String text) {
        // These overloads wrap a loaded model in a SharedResource, so the async callbacks can pass
        // a connection or query directly; the overload is chosen by the static type of the loaded
        // value.
        quickShareResource(SharedResource.of(connection), text);
    }

    private void quickShareResource(SqlConnection connection, String text) {
        quickShareResource(SharedResource.of(connection), text);
    }

    private void quickShareResource(QueryModel query, String text) {
        quickShareResource(SharedResource.of(query), text);
    }

    private void renameSharedFolder(ConnectionNode item) {
        // The prompt starts with the current name and uses the sharing validator to check input
        // before OK is allowed.
        ViewerFactory dialog = new ViewerFactory(AppWindow.getShell(), "Rename shared folder", "Type the new name for the shared folder", item.getSharedFolder().getName(), ShareHelper.getValidator(), true);
        if (dialog.open() == Window.OK) {
            AtomicBoolean success = new AtomicBoolean(true);
            // BusyIndicator.showWhile runs the rename on the calling UI thread while showing a
            // busy cursor; the AtomicBoolean carries the outcome out of the lambda, and a null
            // result from renameFolder counts as failure.
            BusyIndicator.showWhile(AppWindow.getShell().getDisplay(), () -> SafeRunner.run(() -> {
                if (InvitationRepository.renameFolder(item.getSharedFolder().getId().toHexString(), dialog.getValue()) == null) {
                    success.set(false);
                    return;
                }
                success.set(true);
                ShareCache.INSTANCE.setCacheOutdated();
            }));
            if(!success.get()) {
                // The error names the folder by its name before the rename, since the rename did
                // not take effect.
                MessageBoxes.showError(AppWindow.getShell(), "Renaming Folder Failed", "The folder \"" + item.getSharedFolder().getName() + "\" could not be renamed.");
            }
        }
    }

    private void createQuery(ResourceFolder folder) {
        if (!FeatureFlags2.checkFeature(AppWindow.getShell(), Feature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }

        BookmarkQuery q = null;
        // A SharedRoot gets the default query settings and a ConnectionNode gets the settings for
        // its shared folder; any other folder leaves q null, and no editor opens.
        if (folder instanceof SharedRoot) {
            q = BookmarkSettings.getDefault().getQuery();
        } else if (folder instanceof ConnectionNode) {
            q = BookmarkSettings.forConnection(((ConnectionNode) folder).getSharedFolder()).getQuery();
        }

        if (q != null) {
            BookmarkEditor editor = new BookmarkEditor(AppWindow.getShell(), q);
            // Telemetry receives the editor's open call as a supplier, so the editor opens inside
            // the logging call, with OK counted as the query being added.
            AiHelperTelemetry.INSTANCE.logBookmarkAdded(ResourceLocation.MY_RESOURCES, ShareOperation.NEW_QUERY_CONTEXT_MENU, () -> (editor.open() == Window.OK));
        }
    }

    @Override
    public void setBackground(final Color color) {
        super.setBackground(color);
        // The tree is a separate child control, so it is given the same colour explicitly.
        tree.setBackground(color);
    }

    /**
     * Fills the context menu with the items for the node's type.
     */
    static final class TeamSharingVisitor implements NodeVisitor {

        /**
         * Each visit passes owner.contextMenu, so this visitor is only valid during the
         * populateMenu call that created it.
         */
        private final TeamSharingMenu owner;

        TeamSharingVisitor(TeamSharingMenu owner) {
            this.owner = owner;
        }

        @Override
        public void visit(SavedQueryNode node) {
            owner.addBookmarkMenu(node, owner.contextMenu);
        }

        @Override
        public void visit(ModelOwner node) {
            owner.addTaskMenu(node, owner.contextMenu);
        }

        @Override
        public void visit(SharedFolderNode node) {
            owner.addConnectionMenu(node, owner.contextMenu);
        }

        @Override
        public void visit(SharedConnectionNode node) {
            owner.addSqlConnectionMenu(node, owner.contextMenu);
        }

        @Override
        public void visit(SavedQueriesFolder node) {
            owner.addQueryMenu(node, owner.contextMenu);
        }

        @Override
        public void visit(TaskFolderNode node) {
            owner.addTaskFolderMenu(node, owner.contextMenu);
        }

        @Override
        public void visit(ConnectionsFolder node) {
            owner.addFolderMenu(node, owner.contextMenu);
        }

        @Override
        public void visit(SqlConnectionsFolder node) {
            owner.addFolderMenu(node, owner.contextMenu);
        }

        @Override
        public void visit(ConnectionNode node) {
            owner.addSharedFolderMenu(node, owner.contextMenu);
        }

        @Override
        public void visit(InviteNode node) {
            owner.addInviteItems(owner.contextMenu, node);
        }

        @Override
        public void visit(QuickShareNode node) {
            owner.addInviteItemsFor(owner.contextMenu, node);
        }

        @Override
        public void visit(SharedFolderInvitesFolder node) {
            // An invites folder with no children adds nothing, so its menu stays empty.
            if (node.hasChildren()) {
                owner.addAllInvitesItems(owner.contextMenu);
            }
        }

        @Override
        public void visit(QuickShareRequestsFolder node) {
            // Only quick-share requests get a bulk decline here, and only while the folder has
            // children.
            if (node.hasChildren()) {
                owner.addDeclineAllInvitesItem(owner.contextMenu);
            }
        }
    }
}
