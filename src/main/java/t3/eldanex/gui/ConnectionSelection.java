package t3.eldanex.gui;

import static app.utils.Platform2.isLinux;
import static app.utils.Platform2.isMac;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;
import t3.eldanex.gui.tabs.TabHandler;
import t3.eldanex.gui.views.ItemView;
import app.utils.DragFormats;
import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.connman.Connection2;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.ThemeState;
import t3.utils.keys.ActionId;
import t3.utils.shortcuts.ShortcutBinder;
import t3.utils.keys.ShortcutTable;
import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.ComponentStateStore;
import t3.utils.state.StatefulComponent;
import t3.utils.store.keys.PreferenceKey;
import t3.utils.telemetry.AiHelperTelemetry;
import t3.utils.tree.CollectionItemNode;
import t3.utils.tree.CollectionRef;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.DatabaseRef;
import t3.utils.tree.FunctionNode;
import t3.utils.tree.IndexDef;
import t3.utils.tree.ServerNode;
import t3.utils.tree.TreeFolderNode;
import t3.utils.tree.TreeNode;
import t3.utils.tree.ViewNode;
import t3.utils.tree.folder.BucketNode;
import t3.utils.tree.folder.GridFsNode;
import t3.utils.tree.folder.ViewDefNode;
import t3.utils.ui.ControlSetup;
import t3.utils.swt.SwtUtils;
import t3.utils.tree.TreeExpansion;

/**
 * Tree of open connections with context actions, copy and paste between connections, a stats popup
 * for nodes that have stats, and an annotation marker drawn beside annotated items.
 */
public final class ConnectionSelection extends t3.utils.tree.BaseTreeMenu implements StatefulComponent {
   final AppWindow appWindow;
   private SelectionSummary clipboard = new SelectionSummary();
   private t3.utils.tree.TreeNode statsItem = null;
   t3.utils.gui.PopupWindow statsPopup = null;

   private final String edition;
   Image annotationImage;
   Rectangle annotationBounds;

   // Observer pattern
   private Set<TabHandler> expandListeners;
   private Set<TabHandler> collapseListeners;
   private Set treeListeners;
   private final Set<TabHandler> registeredTreeListeners;

   private final String treeId = "connectionTree";

   /**
    * Tree listeners go into both sets, and removeTreeListener removes from both, so the two stay
    * in step; the LinkedHashSet fields keep registration order and ignore a listener added twice.
    */
   public void addTreeListener(TabHandler p) {treeListeners.add(p); registeredTreeListeners.add(p);}
   public void addExpandListener(TabHandler p) {expandListeners.add(p);}
   public void addCollapseListener(TabHandler p) {collapseListeners.add(p);}
   public void removeExpandListener(TabHandler p) {expandListeners.remove(p);}
   public void removeCollapseListener(TabHandler p) {collapseListeners.remove(p);}
   public void removeTreeListener(TabHandler p) {treeListeners.remove(p); registeredTreeListeners.remove(p);}

   private static final String viewKey = "OpenConnectionsTree";

   /** Instance provider */
   public static ConnectionSelection open2(Composite parent, AppWindow window) {
      ComponentState state = ComponentStateStore.getInstance().getState("OpenConnectionsTree");
      ArgumentMap args = new ArgumentMap("parent", parent, "appWindow", window);
      // A null result means no saved layout could be restored, so a fresh tree with default state
      // is built instead.
      ConnectionSelection tree = (ConnectionSelection) StatefulComponent.restore(ConnectionSelection.class, state, args);
      if (tree == null) {
         tree = new ConnectionSelection(parent, window);
         tree.initDefaultState();
      }
      return tree;
   }

   /** Constructor for layout restoration */
   private ConnectionSelection(StateMap state, ArgumentMap args) {
      this((Composite)args.get("parent"), (AppWindow)args.get("appWindow"));
      // State is read only after the full constructor has created the widgets and listeners.
      readState(state);
   }

   private ConnectionSelection(Composite parent, AppWindow window) {
      super(parent);
      tree.setData("@@_3T_COMPONENT_ID_@@", "OPEN_CONNECTIONS_TREE");

      expandListeners = new LinkedHashSet<>();
      collapseListeners = new LinkedHashSet<>();
      treeListeners = new LinkedHashSet();
      registeredTreeListeners = new LinkedHashSet<>();
      edition = t3.utils.store.AppPreferences.getInstance().get(PreferenceKey.GlobalToolbar);
      // The dark theme uses one icon on every platform; the Mac and Windows variants apply only to
      // light themes.
      annotationImage = IconFactory.getImage(ThemeState.INSTANCE.isDarkTheme() ? IconName.ElementAnnotation
            : isMac() ? IconName.ElementAnnotationMac : IconName.ElementAnnotationWin);
      annotationBounds = annotationImage.getBounds();
      appWindow = window;
      ShortcutTable shortcutTable = buildActions();
      ShortcutBinder.attach(tree, shortcutTable);

      tree.addTreeListener(new TreeEventListener(this));
      tree.addMouseListener(new MouseClickListener(this));
      tree.addFocusListener(new FocusGainedListener(this));
      tree.addSelectionListener(new TwoStepSelectionListener(this));
      tree.addMouseTrackListener(new StatsHoverListener(this));
      tree.addMouseMoveListener((MouseEvent ev) -> {
         // Close the stats popup once the pointer leaves the item it belongs to
         TreeItem item = tree.getItem(new org.eclipse.swt.graphics.Point(ev.x, ev.y));
         Object data = item == null ? null : item.getData();
         // Compared by identity with the node whose popup is open; moving over empty space gives
         // null data, which closes an open popup.
         if (statsItem != data) hideStatsPopup();
      });

      // DnD support
      final int operations = DND.DROP_COPY | DND.DROP_MOVE;
      Transfer[] transferTypes = new Transfer[]{TextTransfer.getInstance()};

      // Drags offer copy or move and carry text; the payload comes from the currently selected
      // nodes.
      treeViewer.addDragSupport(operations, transferTypes,
         new DataDragSource(this, DragFormats.CONNECTION_TREE, this::getSelectedNodes));

      // Draws an annotation marker next to tree items that have an annotation
      tree.addListener(SWT.PaintItem, ev -> {
         Object data = ev.item.getData();
         if (!(data instanceof TreeNode)) return;

         TreeNode node = (TreeNode) data;
         Object annotation = node.getAnnotation();
         if (annotation == null) return;

         // The marker sits just right of the item's drawn area, with an extra 15 pixels on Linux.
         int x = ev.x + ev.width + (isLinux() ? 15 : 0);
         // Vertically centred in the row, e.g. row height 20 and image height 16 give an offset of
         // 2; Math.max keeps an image taller than the row aligned to the row top instead of above
         // it.
         int y = ev.y + Math.max(0, (ev.height - annotationBounds.height) / 2);

         ev.gc.drawImage(annotationImage, x, y);
      });

      // On Mac, close the stats popup when the tree is scrolled
      if (isMac()) {
         ScrollBar v = tree.getVerticalBar();
         if (v != null) v.addListener(SWT.Selection, this::onScroll);
         ScrollBar h = tree.getHorizontalBar();
         if (h != null) h.addListener(SWT.Selection, this::onScroll);
         tree.addListener(SWT.MouseWheel, this::onScroll);
      }
      // Called after all listeners and drag support are attached, so the window sees a fully set
      // up tree.
      window.onConnectionTreeCreated();

      ControlSetup.apply(tree);
   }

   private void onScroll(Event ev) {
      hideStatsPopup();
      // Redraw so annotation markers are repainted at their scrolled positions.
      tree.redraw();
   }


   private ShortcutTable buildActions() {
      final ShortcutTable st = new ShortcutTable();

      // One action id is registered several times with different guards; the guard matching the
      // first selected node's type and menu state decides which action runs.
      st.builderForShortcut(ActionId.MAIN_MENU_COLLECTION_DROP)
         .when(() -> {
            Object futureSelection = getFirstSelectedData();
            return futureSelection instanceof CollectionRef && menuStateForCollectionNodes().dropEnabled;
         })
         .perform(appWindow::dropCollection);
      st.builderForShortcut(ActionId.MAIN_MENU_COLLECTION_DROP)
         .when(() -> {
            Object futureSelection = getFirstSelectedData();
            return futureSelection instanceof ViewNode && buildViewMenuState().dropEnabled;
         })
         .perform(appWindow::dropView);
      st.builderForShortcut(ActionId.MAIN_MENU_DATABASE_DROP)
         .when(() -> {
            Object futureSelection = getFirstSelectedData();
            return futureSelection instanceof DatabaseRef && menuStateForCollections().dropEnabled;
         })
         .perform(appWindow::dropDatabase);
      st.builderForShortcut(ActionId.MAIN_MENU_INDEX_DROP)
         .when(() -> {
            Object futureSelection = getFirstSelectedData();
            return futureSelection instanceof ServerNode && computeItemState().dropEnabled;
         })
         .perform(appWindow::dropIndex);

      st.builderForShortcut(ActionId.MAIN_MENU_GRIDFS_DROP)
         .when(() -> {
            Object futureSelection= getFirstSelectedData();
            return futureSelection instanceof t3.utils.tree.SearchNode && buildBucketMenuState().dropEnabled;
         })
         .perform(appWindow::dropBucket);

      st.builderForShortcut(ActionId.MAIN_MENU_COLLECTION_CLEAR).perform(this::clearCollection);
      st.builderForShortcut(ActionId.CONNECTION_TREE_REFRESH_ALL).perform(this::showSelectedItemDetails);

      st.builderForShortcut(ActionId.CONNECTION_TREE_REFRESH_SELECTED_ITEM).perform(() -> {
         // Checks go from connection down to item, so the broadest selected level is the one
         // refreshed.
         IndexMenuState state = menuStateForFocus();
         if (state.connectionSelected) openSelectedItem2();
         else if (state.databaseSelected) refreshSelectedDatabase();
         else if (state.folderSelected) refreshSelectedFolder();
         else if (state.itemSelected) refreshSelectedItem();
      });

      // Copy
      st.builderForShortcut(ActionId.MAIN_MENU_DATABASE_COPY_DATABASES)
         .when(() -> {
            Object futureSelection = getFirstSelectedData();
            return futureSelection instanceof DatabaseRef && menuStateForCollections().copyDatabasesEnabled;
         })
         .perform(this::copyDatabases);

      st.builderForShortcut(ActionId.MAIN_MENU_COLLECTION_COPY)
         .when(() -> {
            Object futureSelection = getFirstSelectedData();
            return futureSelection instanceof BucketNode && buildIndexMenuState().copyEnabled;
         })
         .perform(this::copyCollectionsFromNode);
      st.builderForShortcut(ActionId.MAIN_MENU_GRIDFS_COPY)
         .when(() -> {
            Object futureSelection = getFirstSelectedData();
            return futureSelection instanceof GridFsNode && buildBucketItemMenuState().copyEnabled;
         })
         .perform(this::copyBucketsFromNode);
      st.builderForShortcut(ActionId.MAIN_MENU_COLLECTION_COPY)
         .when(() -> {
            Object futureSelection = getFirstSelectedData();
            return futureSelection instanceof t3.utils.tree.folder.AuthNode && buildViewItemMenuState().copyEnabled;
         })
         .perform(this::copyViewsFromNode);
      st.builderForShortcut(ActionId.MAIN_MENU_COLLECTION_COPY)
         .when(() -> {
            Object futureSelection = getFirstSelectedData();
            return futureSelection instanceof TreeFolderNode && buildCollectionMenuState().copyEnabled;
         })
         .perform(this::copySystemCollections);

      st.builderForShortcut(ActionId.MAIN_MENU_COLLECTION_COPY)
         .when(() -> {
            Object futureSelection = getFirstSelectedData();
            return futureSelection instanceof CollectionRef && menuStateForCollectionNodes().copyEnabled;
         })
         .perform(this::copyCollections);
      st.builderForShortcut(ActionId.MAIN_MENU_COLLECTION_COPY)
         .when(() -> {
            Object futureSelection = getFirstSelectedData();
            return futureSelection instanceof ViewNode && buildViewMenuState().copyEnabled;
         })
         .perform(this::copyViews);
      st.builderForShortcut(ActionId.MAIN_MENU_INDEX_COPY)
         .when(() -> {
            Object futureSelection = getFirstSelectedData();
            return futureSelection instanceof ServerNode && computeItemState().copyEnabled;
         })
         .perform(this::copyIndexes);
      st.builderForShortcut(ActionId.MAIN_MENU_GRIDFS_COPY)
         .when(() -> {
         Object futureSelection = getFirstSelectedData();
         return futureSelection instanceof t3.utils.tree.SearchNode && buildBucketMenuState().copyEnabled;
      })
         .perform(this::copyBuckets);

      st.builderForShortcut(ActionId.CONNECTION_TREE_COPY_NAME).perform(this::copyItemNames);
      st.builderForShortcut(ActionId.MAIN_MENU_DATABASE_PASTE_DATABASES).perform(this::pasteItems);

      st.builderForShortcut(ActionId.CONNECTION_TREE_DISCONNECT).perform(this::updateSelectionState);
      st.builderForShortcut(ActionId.GENERAL_EXPAND).perform(() -> TreeExpansion.expand(treeViewer, false));
      st.builderForShortcut(ActionId.GENERAL_EXPAND_RECURSIVELY).perform(() -> TreeExpansion.expand(treeViewer, true));
      st.builderForShortcut(ActionId.GENERAL_COLLAPSE).perform(() -> TreeExpansion.collapse(treeViewer, false));
      st.builderForShortcut(ActionId.GENERAL_COLLAPSE_RECURSIVELY).perform(() -> TreeExpansion.collapse(treeViewer, true));

      // Edit index
      st.builderForShortcut(ActionId.MAIN_MENU_INDEX_EDIT)
         .when(() -> (getFirstSelectedData() instanceof ServerNode) && computeItemState().editEnabled)
         .perform(appWindow::editIndex);

      return st;
   }

   // -----------------------------------------------------------------------------

   static boolean anyEnabled(List tNode) {
      for (ServerNode item : ((List<ServerNode>)tNode)) {
         if (item.isEnabled()) return true;
      }
      return false;
   }

   /**
    * Disposed or empty menus are left alone; otherwise the first item becomes the default item.
    */
   private static void selectDefaultItem(Menu m) {
      if (SwtUtils.isDisposed(m)) return;
      if (m.getItemCount() == 0) return;

      MenuItem mi = m.getItem(0);
      m.setDefaultItem(mi);
   }

   public void refreshView(boolean setFocus) {
      // The viewer is refreshed before the selection is restored and listeners notified, so both
      // act on the updated tree.
      treeViewer.refresh();
      if (setFocus) {
         treeViewer.getTree().setFocus();
      }
      refreshSelection();
      notifyStateChanged();
   }

   private void handleClick(MouseEvent e) {
      org.eclipse.swt.graphics.Point pt = new org.eclipse.swt.graphics.Point(e.x, e.y);
      TreeItem i = tree.getItem(pt);
      // A click on empty space closes any open popup.
      if (i == null) {
         if (statsItem != null) hideStatsPopup();
         return;
      }
      Object data = i.getData();
      // A click on the item whose popup is already open keeps that popup.
      if (statsItem == data) return;

      hideStatsPopup();

      if (data instanceof t3.utils.tree.TreeNode) {
         t3.utils.tree.TreeNode node = (t3.utils.tree.TreeNode)data;
         if (!node.hasStats()) return;

         // Captured before the popup opens, because opening it can move focus away from the
         // current control.
         Control focusCtl = tree.getDisplay().getFocusControl();
         // Set before the popup exists; the close callback clears both fields, so they are null
         // whenever no popup is open.
         statsItem = node;
         statsPopup = new t3.utils.gui.PopupWindow(
            tree.toDisplay(e.x, e.y), tree.getShell(), tree,
            () -> retrieveStats(true),
            () -> {
               statsItem = null;
               statsPopup = null;
            },
            true, true, null
         );
         statsPopup.setText("Retrieving stats ...");
         statsPopup.setVisible(true);
         // The first load is not forced; the popup's refresh callback reloads with force set to
         // true.
         retrieveStats(false);

         if (app.utils.Platform2.isLinux() && focusCtl != null) {
            // On Linux the popup takes focus, so focus is handed back to the earlier control once
            // pending events have run.
            t3.utils.swt.SwtUtils.asyncExec(focusCtl, (Runnable)focusCtl::setFocus);
         }
      }
   }

   private void retrieveStats(boolean force) {
      // The popup current at request time is kept so a late result cannot land in a popup opened
      // for another item.
      t3.utils.gui.PopupWindow pref = statsPopup;
      statsItem.loadStats((Consumer<StyledString>)(result) -> {
         // Exits before touching the display, which a disposed widget no longer gives out.
         if (tree.isDisposed()) return;
         // Widgets may only be changed on the UI thread, so the result is posted there.
         tree.getDisplay().asyncExec(() -> {
            if (statsPopup != pref) return;  // the popup has been replaced in the meantime
            if (statsPopup == null || statsPopup.isDisposed()) {
               return;
            }
            statsPopup.showStats(result);
         });
      }, force);
   }

   public void hideStatsPopup() {
      if (statsPopup != null) statsPopup.close();
   }

   public void pasteItems() {
      // Runs before telemetry, so an unavailable feature logs nothing.
      if (!FeatureFlags2.checkAvailable(tree.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
         return;
      }
      AiHelperTelemetry.INSTANCE.logCopyAndPasteItemBetweenConnections();
      Object n = getFirstSelectedData();
      if (n == null) return;

      // Dispatch by selected node type; every branch returns, so only the first matching type is
      // handled and each checks its own menu state first.
      if (n instanceof DatabaseNode) {
         if (!buildConnectionMenuState().pasteEnabled) return;

         DatabaseNode dNode = (DatabaseNode) n;
         // Whole databases take precedence over collections in the clipboard.
         if (clipboard.hasAllItems()) {
            boolean doWarning = false;
            for (DatabaseRef dRef : (LinkedList<DatabaseRef>) clipboard.allItems) {
               boolean cbDbUsers = hasUsers(dRef.getConnection(), dRef.getName());
               // Looks up a database of the same name on the target connection; a warning is shown
               // if either side has users.
               boolean target = hasUsers(dNode.getConnection(), dRef.getName());
               if (cbDbUsers || target) {
                  doWarning = true;
                  break;
               }
            }
            if (doWarning) {
               final String question = "Please note that users and roles will not be copied.";
               boolean status = MessageBoxes.confirmWithToggle(AppWindow.getShell(), "Copy Databases",
                  question, "CopyDataBasesBetweenServersWithoutUsersAndRoles");
               // Declining the confirmation cancels the whole paste.
               if (!status) return;
            }
            appWindow.paste(dNode, clipboard.allItems);
         } else {
            if (clipboard.hasCollections()) {
               appWindow.paste(clipboard.collections, dNode);
            }
         }
         return;
      }

      if (n instanceof DatabaseRef) {
         DatabaseRef dRef = (DatabaseRef) n;
         if (!menuStateForCollections().pasteEnabled) return;

         if (clipboard.hasAllItems()) {
            // Only the first copied database is pasted into an existing database.
            appWindow.paste((DatabaseRef) clipboard.allItems.getFirst(), dRef, LazyValue.empty());
         } else if (clipboard.hasCollections()) {
            appWindow.paste(clipboard.collections, null, dRef);
         } else if (clipboard.hasBuckets()) {
            pasteGridFsFiles(dRef);
         } else if (clipboard.hasViews()) {
            appWindow.paste(null, clipboard.views, dRef);
         } else if (clipboard.hasSystemCollections()) {
            appWindow.paste(clipboard.systemCollections, null, dRef);
         }

         return;
      }

      if (n instanceof BucketNode) {
         BucketNode bNode = (BucketNode) n;
         DatabaseRef dRef = bNode.getDatabase();
         if (!buildIndexMenuState().pasteEnabled) return;

         if (clipboard.hasCollections()) {
            appWindow.paste(clipboard.collections, null, dRef);
         }

         return;
      }

      if (n instanceof GridFsNode) {
         GridFsNode gridFsNode = (GridFsNode) n;
         DatabaseRef dRef = gridFsNode.getDatabase();
         if (!buildBucketItemMenuState().pasteEnabled) return;

         if (clipboard.hasBuckets()) {
            pasteGridFsFiles(dRef);
         }
         return;
      }

      if (n instanceof t3.utils.tree.folder.AuthNode) {
         t3.utils.tree.folder.AuthNode aNode = (t3.utils.tree.folder.AuthNode) n;
         DatabaseRef dRef = aNode.getDatabase();
         if (!buildViewItemMenuState().pasteEnabled) return;

         if (clipboard.hasViews()) {
            appWindow.paste(null, clipboard.views, dRef);
         }

         return;
      }

      if (n instanceof t3.utils.tree.folder.SessionNode) {
         t3.utils.tree.folder.SessionNode collectionsNode = (t3.utils.tree.folder.SessionNode) n;
         DatabaseRef dRef = collectionsNode.getDatabase();

         if (!buildCollectionItemMenuState().pasteEnabled) return;

         if (clipboard.hasSystemCollections()) {
            appWindow.paste(clipboard.systemCollections, null, dRef);
         }

         return;
      }

      if (n instanceof CollectionRef) {
         CollectionRef c = (CollectionRef) n;
         if (!menuStateForCollectionNodes().pasteEnabled) return;

         // Copied indexes take precedence over copied collections; after an index paste the
         // selected node is expanded.
         if (clipboard.hasIndexes()) {
            List<IndexDef> defs = clipboard.indexes;
            final IndexDef ref = new IndexDef(c.getConnection(), c.getDatabaseName(), c.getName(), appWindow.getCollectionInfo(c));
            appWindow.paste(defs, ref);
            AiHelperTelemetry.INSTANCE.logIndexPaste();
            TreeExpansion.expand(treeViewer, false);
         } else {
            appWindow.paste(clipboard.collections, c);
         }

         return;
      }

      if (n instanceof CollectionItemNode) {
         CollectionItemNode iNode= (CollectionItemNode) n;
         CollectionRef c = iNode.getCollection();

         if (!computeCollectionState().pasteEnabled) return;

         if (clipboard.hasIndexes()) {
            List<IndexDef> defs = clipboard.indexes;
            IndexDef ref = new IndexDef(c.getConnection(), c.getDatabaseName(), c.getName(), appWindow.getCollectionInfo(c));
            appWindow.paste(defs, ref);
            AiHelperTelemetry.INSTANCE.logIndexPaste();
         } else {
            appWindow.paste(clipboard.collections, c);
            TreeExpansion.expand(treeViewer, false);
         }
      }
   }

   private boolean hasUsers(Connection2 cs, String name) {
      // Missing connection or name counts as having no users.
      if (cs == null || name == null) return false;
      try {
         List lists = appWindow.getConnectionManager().getUserManager().listUsers(cs, name);
         return lists != null && !lists.isEmpty();
      } catch (Exception e) {
         // A failed lookup is logged and treated as having no users, so it never shows the warning
         // by itself.
         Logger.error(String.format("Get users from [%s] connection, [%s] database.\n", cs, name) + e);
      }
      return false;
   }

   private void pasteGridFsFiles(DatabaseRef dRef) {
      List files = new ArrayList<>();
      for (t3.utils.tree.SearchNode bucket : (List<t3.utils.tree.SearchNode>)clipboard.buckets) {
         // A bucket is stored as two collections, e.g. bucket "fs" uses "fs.files" and
         // "fs.chunks".
         CollectionRef cFiles = bucket.getDatabase().getCollection(bucket.getName() + ".files");
         CollectionRef cChunks = bucket.getDatabase().getCollection(bucket.getName() + ".chunks");
         // Both collections must exist; they are added as a pair so a bucket is never pasted half.
         if (cFiles != null && cChunks != null) {
            files.add(cFiles);
            files.add(cChunks);
         }
      }
      // Nothing is pasted when no bucket resolved to both collections.
      if (!files.isEmpty()) {
         appWindow.paste(files, null, dRef);
      }
   }

   /* ----------------------------- clear -----------------------------*/

   private void clearCollection() {
      Object n = getFirstSelectedData();
      // Only collection nodes can be cleared; other selections are ignored.
      if (n instanceof CollectionRef) {
         appWindow.clearCollection();
      }
   }

   /**
    * Returns null when the selected folder cannot be opened or the selection is of another type.
    */
   public ItemView getSelectedView() {
      Object futureSelection = getFirstSelectedData();
      if (futureSelection instanceof TreeFolderNode) {
         TreeFolderNode folder = (TreeFolderNode)futureSelection;
         if (folder.canOpen()) {
            return appWindow.openItem(folder);
         }
      } else if (futureSelection instanceof ViewDefNode || futureSelection instanceof FunctionNode) {
         return appWindow.openItem(futureSelection);
      }
      return null;
   }

   @Override
   public void performDefault() {
      Object futureSelection = getFirstSelectedData();
      // Does nothing when nothing is selected.
      if (futureSelection == null) return;
      openConnectionTree( futureSelection );
   }

}
