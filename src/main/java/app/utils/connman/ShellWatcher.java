/*
 * Abstract JFace dialog that lists connections and folders in a filterable tree and carries out
 * create, edit, delete, duplicate, import, export and connect actions on them through the
 * ConnectionManager singleton. createDialogArea builds a tool bar host, the tool bar and its
 * items, then the tree pane, and wires the tree's selection, open, delete and context-menu
 * callbacks into this class. Only after that does it install key bindings, which use the tree
 * model stored from the pane. Each selection change builds a SelectionState, and updateState turns
 * its flags into the enabled state of every tool item and the OK button; the context menus apply
 * the same rules. Connecting first disables the controls, then either resolves an existing
 * Connection2 through the lookup function or starts a ConnectTask, and a background thread waits
 * on the resulting future before closing the dialog with OK on the UI thread.
 */
package app.utils.connman;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.concurrent.ConcurrentUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.jetbrains.annotations.NotNull;
import org.pmw.tinylog.Logger;

import app.utils.gui.dialogs.BaseDialog;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.ColorMenuItems;
import app.utils.Platform2;
import app.utils.FeatureFlags;
import app.utils.FeatureFlags2;
import app.utils.Feature;
import app.utils.NamedThread;
import t3.utils.store.AppPreferences;
import t3.utils.store.SavedSelections;
import t3.utils.shortcuts.ShortcutHandler;
import t3.utils.keys.ShortcutTable;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutUtils;
import t3.utils.telemetry.AiHelperTelemetry;
import t3.utils.text.Escapes;
import t3.utils.activity.ActivityRecorder;
import t3.utils.activity.ActivityTracking;
import t3.utils.connman.folders.RootFolder;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.ActionMenuItem;
import app.eldanex.gui.GlobalToolBar;
import app.eldanex.gui.IconSettings;
import app.eldanex.gui.MenuUtils;
import app.eldanex.gui.AppWindow;
import app.connections.tree.TreeNode;
import app.connections.tree.ConnectionCache;
import app.connections.tree.ShareItemHolder;
import t3.connections.model.sharing.NewSharedFolderAction;
import t3.sharing.ShareType;

/**
 * Subclasses supply the tree pane, the OK behaviour and the storage of column widths through the
 * protected hooks near the end; everything else is shared window logic.
 */
public abstract class ShellWatcher
  extends BaseDialog
{
  /**
   * Written by the background thread in awaitConnection once the connect future completes, and
   * read back through getConnection after the dialog has closed with OK.
   */
  protected Connection2 connection = null;
  
  /**
   * Stays null until createDialogArea runs, which is why getSelectedItem, selectConnections,
   * markConnections and revealConnection check it first and return early or fall back.
   */
  protected ConnectionFilterPane connectionTree;
  /** The tree panel, when it is the Connection Manager's own (a FolderFilterPane). */
  protected FolderFilterPane treePanel;
  /** The clipboard text handled last, so the same text is offered only once. */
  static String lastText;
  /** Whether no child shell was open when this window was last deactivated. */
  boolean noOtherShells = true;
  /**
   * Taken from the tree pane in createDialogArea; installKeyBindings binds method references on
   * it, so the bindings must be installed after this field is set.
   */
  protected BookmarkOwner treeProvider;
  private Composite dialogArea;
  private Composite toolBarHost;
  private ToolBar toolBar;
  /**
   * The item fields are reassigned each time populateToolBar runs, so after a tool bar rebuild
   * they point at the new items. newFolderItem is never created under the ROBO flag, and
   * newSharedFolderItem is never created while TEAM_SHARING is off.
   */
  private ToolItem newConnectionItem;
  private ToolItem newFolderItem;
  private ToolItem newSharedFolderItem;
  private ToolItem editItem;
  private ToolItem deleteItem;
  private ToolItem duplicateItem;
  private ToolItem exportUriItem;
  private ToolItem importItem;
  private ToolItem exportItem;
  /**
   * Holds FilterPanel rules. Any matching rule darkens a node's background, the first matching
   * rule supplies its decoration, and the first matching rule also takes over a connect in
   * handleSpecialConnection. setColorRules replaces the whole list.
   */
  private List colorRules = new ArrayList();
  /**
   * Maps a connection id (UUID) to an already existing Connection2; when it yields a non-null
   * value, connect skips the ConnectTask and uses that connection directly.
   */
  private Function connectionLookup;
  static String title;
  /**
   * Used by getSelectedItem while the tree does not exist yet, and selected asynchronously once
   * the dialog area is built; when it is a folder, its id is also added to the restored selection
   * ids.
   */
  private ConnectionHandle initialSelection;
  /**
   * Gates the OK button's visibility and enablement, connect, the context menu's Connect entry,
   * canRemoveSelection and isEnabled.
   */
  private boolean okEnabled = true;
  /**
   * Loaded when the tree selection is restored; saveColumnWidths copies it first, so entries for
   * columns not present in the current tree are kept on save.
   */
  protected Map columnWidths;
  /**
   * Created only under the ROBO flag; refreshCountLabel checks it with SwtUtils.isDisposed before
   * writing new text.
   */
  private Label countLabel;
  
  public ShellWatcher(Shell parentShell)
  {
    super(parentShell);
  }
  
  /**
   * Returns at once once the shell is disposed, because the connect completion handler and
   * awaitConnection's UI callback may call it after the dialog has closed. The flag is handed to
   * SelectionState and controls how the selection is evaluated.
   */
  void updateState(boolean bookmarkWasModified)
  {
    if (SwtUtils.isDisposed(getShell())) {
      return;
    }
    SelectionState selectionState = new SelectionState(this, bookmarkWasModified);
    SwtUtils.setEnabled(newConnectionItem, canCreateConnection(selectionState));
    SwtUtils.setEnabled(newFolderItem, canCreateFolder(selectionState));
    // The shared folder item stays enabled unless some selected entry is direct.
    SwtUtils.setEnabled(newSharedFolderItem, !selectionState.anyDirect);
    SwtUtils.setEnabled(editItem, canEdit(selectionState));
    // Delete needs at least one selection, no unsaved entry and a value on every selected entry;
    // fillContextMenu repeats this exact rule for its Delete entry.
    SwtUtils.setEnabled(deleteItem, (selectionState.anySelected) && (!selectionState.anyUnsaved) && (selectionState.allHaveValue));
    SwtUtils.setEnabled(duplicateItem, canDuplicate(selectionState));
    SwtUtils.setEnabled(importItem, canImport(selectionState));
    SwtUtils.setEnabled(exportItem, canExport(selectionState));
    SwtUtils.setEnabled(exportUriItem, canExportUri(selectionState));
    
    getButton(IDialogConstants.OK_ID).setVisible(isOkEnabled());
    // ConnectionManagerDialog accepts several selected entries for OK, while other subclasses need
    // exactly one. For example, with two connections selected and none editable, OK is enabled in
    // a ConnectionManagerDialog but disabled elsewhere, because singleSelected is false.
    if ((this instanceof ConnectionManagerDialog)) {
      getButton(IDialogConstants.OK_ID).setEnabled((selectionState.anySelected) && (!selectionState.anyEditable) && (isOkEnabled()));
    } else {
      getButton(IDialogConstants.OK_ID).setEnabled((selectionState.singleSelected) && (!selectionState.anyEditable) && (isOkEnabled()));
    }
  }
  
  /**
   * Requires exactly one saved, non-direct entry, and then either the selection is not all
   * editable or it all has a value. For example, one selected editable entry without a value gives
   * false, while the same entry with a value gives true.
   */
  private boolean canEdit(SelectionState selectionState)
  {
    return (selectionState.singleSelected) && (!selectionState.anyUnsaved) && (!selectionState.anyDirect) && ((!selectionState.allEditable) || (selectionState.allHaveValue));
  }
  
  private boolean canImport(SelectionState selectionState)
  {
    // Same rule as canCreateConnection: every selected entry has a value and the selection allows
    // adding.
    return (selectionState.allHaveValue) && (selectionState.canAdd);
  }
  
  private boolean canDuplicate(SelectionState selectionState)
  {
    // Duplicate is the strictest single-entry rule: one selection, nothing editable, unsaved or
    // direct, and adding allowed.
    return (selectionState.singleSelected) && (!selectionState.anyEditable) && (!selectionState.anyUnsaved) && (!selectionState.anyDirect) && (selectionState.canAdd);
  }
  
  private boolean canExport(SelectionState selectionState)
  {
    // Unlike To URI, export accepts any number of selected entries, as long as none is unsaved or
    // direct.
    return (selectionState.anySelected) && (!selectionState.anyUnsaved) && (!selectionState.anyDirect);
  }
  
  private boolean canExportUri(SelectionState selectionState)
  {
    // Same as canDuplicate except that it does not require canAdd, since exporting creates nothing
    // in the tree.
    return (selectionState.singleSelected) && (!selectionState.anyEditable) && (!selectionState.anyUnsaved) && (!selectionState.anyDirect);
  }
  
  private boolean canCreateFolder(SelectionState selectionState)
  {
    // A folder can be created next to any single non-direct entry; addConnectionFolder then picks
    // the folder or the entry's parent.
    return (selectionState.singleSelected) && (!selectionState.anyDirect);
  }
  
  private boolean canCreateConnection(SelectionState selectionState)
  {
    return (selectionState.allHaveValue) && (selectionState.canAdd);
  }
  
  /**
   * Saved selections are keyed by getSourceKey, the simple class name, so each subclass keeps its
   * own. With no saved entry the tree just expands its defaults; otherwise the ids are applied
   * once the tree has loaded.
   */
  @Override
  protected void restoreTreeSelection()
  {
    SavedSelections savedSelections = AppPreferences.getInstance().getSavedSelections();
    Set savedIds = savedSelections.get(getSourceKey());
    if (savedIds == null) {
      treeProvider.expandDefaults();
    } else {
      // Works on a copy so the initial folder id can be added without changing the stored set,
      // which is cleared right below.
      Set selectedIds = savedIds == null ? new HashSet() : new HashSet(savedIds);
      if ((initialSelection != null) && (initialSelection.isFolder())) {
        selectedIds.add(initialSelection.getId().toString());
      }
      // Deferred until the tree's load completes; runIfAlive skips the work if the pane has been
      // disposed by then. Match count and tree are refreshed after selecting so the view reflects
      // the new selection.
      connectionTree.whenLoaded().thenRun(() -> SwtUtils.runIfAlive(connectionTree, () -> {
        connectionTree.selectIds(selectedIds);
        connectionTree.refreshTree();
        connectionTree.updateMatchCount();
      }));
      // Cleared at once, before the deferred selection runs; the copied set keeps the ids, and the
      // next opening falls back to the default expansion unless something is saved again.
      savedSelections.clear(getSourceKey());
    }
    
    // Forces the tool bar and OK button to match the state after restoring, even if no selection
    // event fires.
    updateState(true);
    // The Cancel button is relabelled because in this window it mostly closes; cancelPressed still
    // aborts a running connect instead of closing.
    getButton(IDialogConstants.CANCEL_ID).setText("Close");
    restoreColumnWidths();
  }
  
  @Override
  protected Control createDialogArea(Composite parent)
  {
    // Installed before the area is built so activation events are observed from the first opening;
    // installShellListener does nothing while there is no shell yet.
    installShellListener();
    
    this.dialogArea = ((Composite)super.createDialogArea(parent));
    // Size hint of 750 by 300 on Linux and 700 by 300 elsewhere; the area grabs extra space in
    // both directions, and the zero margins and spacing let the tool bar host and tree sit flush.
    this.dialogArea.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(Platform2.isLinux() ? 750 : 700, 300).create());
    this.dialogArea.setLayout(GridLayoutBuilder.newBuilder().margins(0, 0).spacing(0, 0).build());
    
    // Order matters: the host must exist before the tool bar is created in it, and the items need
    // the tool bar, so the tool bar row ends up above the tree.
    createToolBarHost();
    createToolBar();
    populateToolBar(this.toolBar);
    this.connectionTree = createTreeViewer(this.dialogArea);
    this.connectionTree.setLayoutData(GridDataBuilder.fillDefaults().span(1, 1).grab(true, true).create());
    
    Color darkGrayColor = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
    // Any matching rule turns the row dark gray; otherwise the background the pane proposes is
    // returned unchanged. A null rule list leaves every row as proposed.
    this.connectionTree.setBackgroundResolver((node, background) -> {
      Color newColor = background;
      if ((this.colorRules != null) && (((List<FilterPanel>) this.colorRules).stream().anyMatch(f -> f.matches(node)))) {
        newColor = darkGrayColor;
      }
      return newColor;
    });
    
    // Only the first matching rule decides the decoration; null means no decoration.
    this.connectionTree.setDecorationResolver(node -> {
      if (this.colorRules != null) {
        for (FilterPanel filterPanel : (List<FilterPanel>) this.colorRules) {
          if (filterPanel.matches(node))
          {
            return filterPanel.getDecoration(node);
          }
        }
      }
      return null;
    });
    
    // The tree's callbacks go straight to this class's methods, so opening a row connects it and
    // its delete action uses the same path as the Delete button.
    this.connectionTree.onSelectionChanged(this::updateState);
    this.connectionTree.onOpen(this::connectSelected);
    this.connectionTree.onDelete(this::deleteSelected);
    this.connectionTree.setContextMenuFiller(this::addMenuItems);
    this.treeProvider = this.connectionTree.getTreeModel();
    
    // Runs later on the UI thread, after createDialogArea has returned, so the initial selection
    // is applied to a tree that already exists.
    SwtUtils.runAsync(parent, () -> {
      if (this.initialSelection != null) {
        selectConnections(Collections.singletonList(this.initialSelection));
      }
    });
    
    // Created after the tree so it sits below it in the one-column layout, and only under the ROBO
    // flag.
    createCountLabel();
    // Must follow the assignment of treeProvider, since the expand and collapse bindings take
    // method references on it.
    installKeyBindings();
    
    this.connectionTree.getTree().forceFocus();
    return this.dialogArea;
  }
  
  private void createToolBarHost()
  {
    this.toolBarHost = new Composite(this.dialogArea, SWT.NONE);
    // Left margin of 10, right of 1 and top of 8 around the single tool bar column.
    this.toolBarHost.setLayout(GridLayoutBuilder.newBuilder().margins(0, 0).extendedMargins(10, 1, 8, 0).columns(1).build());
    this.toolBarHost.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
  }
  
  private void createCountLabel()
  {
    if (!FeatureFlags.ROBO.isEnabled()) {
      return;
    }
    
    Composite labelArea = SwtUtils.createComposite(this.dialogArea, 1, false, false, false, false);
    labelArea.setLayout(GridLayoutBuilder.newBuilder().margins(10, 5).spacing(0, 0).build());
    
    this.countLabel = new Label(labelArea, SWT.NONE);
    this.countLabel.setText(buildCountText());
  }
  
  private void refreshCountLabel()
  {
    if (SwtUtils.isDisposed(this.countLabel)) {
      return;
    }
    
    this.countLabel.setText(buildCountText());
  }
  
  /**
   * Counts the registry's connections whose parent id is set; the denominator is fixed text. For
   * example, two such connections give "2 of 3 connections added".
   */
  private String buildCountText()
  {
    long count = ConnectionRegistry.getInstance().getConnections().stream().filter(c -> c.getParentId() != null).count();
    
    return count + " of 3 connections added";
  }
  
  private void installKeyBindings()
  {
    // One table is installed on both the tree and the tool bar, so the same shortcuts work
    // whichever of them has focus.
    ShortcutTable table = new ShortcutTable();
    Tree tree = this.connectionTree.getTree();
    
    table.bind(ActionId.GENERAL_SELECT_ALL).to(this::selectAllItems);
    // Keys accepted by the plain-key matcher connect the selection, the same action as opening a
    // row.
    table.bindKey(ShortcutUtils.plainKeyMatcher()).to(this::connectSelected);
    // Guarded by the Delete tool item's state, so the shortcut can only delete when the button
    // itself would.
    table.bind(ActionId.GENERAL_REMOVE_ITEM)
      .when(() -> (SwtUtils.isAlive(this.deleteItem)) && (this.deleteItem.getEnabled()))
      .to(this::deleteSelected);
    
    table.bind(ActionId.GENERAL_EXPAND_ALL).to(this.treeProvider::expandAll);
    table.bind(ActionId.GENERAL_COLLAPSE_ALL).to(this.treeProvider::collapseAll);
    
    ShortcutHandler.install(tree, table);
    
    ShortcutHandler.install(this.toolBar, table);
  }
  
  private void createToolBar()
  {
    // The factory differs under the ROBO flag; rebuildToolBar calls this again on Linux after
    // disposing the old tool bar.
    if (FeatureFlags.ROBO.isEnabled()) {
      this.toolBar = (ToolBar) ToolBarFactory.ROBO.create(this.toolBarHost);
    } else {
      this.toolBar = (ToolBar) ToolBarFactory.STANDARD.create(this.toolBarHost);
    }
    this.toolBar.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).create());
    
    // Attaches the icon menu to the tool bar itself, so that menu can trigger a rebuild.
    bindToolBarRebuild(this.toolBar);
  }
  
  /**
   * Items are added in a fixed visual order. The wider separators are 25 pixels on Mac and 30
   * elsewhere, and every separator control also receives the rebuild menu.
   */
  private void populateToolBar(ToolBar localToolBar) {
    createNewConnectionItem(localToolBar);
    addSeparator(localToolBar);
    
    createSharedFolderItem(localToolBar);
    
    createNewFolderItem(localToolBar);
    
    bindToolBarRebuild(SwtUtils.createSeparator(localToolBar, Platform2.isMac() ? 25 : 30, false).getControl());
    
    createEditItem(localToolBar);
    addSeparator(localToolBar);
    
    createDuplicateItem(localToolBar);
    createDeleteItem(localToolBar);
    addSeparator(localToolBar);
    
    bindToolBarRebuild(SwtUtils.createSeparator(localToolBar, Platform2.isMac() ? 25 : 30, false).getControl());
    
    createImportItem(localToolBar);
    
    addSeparator(localToolBar);
    
    createExportItem(localToolBar);
    addSeparator(localToolBar);
    createExportUriItem(localToolBar);
  }
  
  private void createDeleteItem(ToolBar parent) {
    this.deleteItem = addToolItem(parent, "&Delete", GlobalToolBar.iconFor(FeatureFlags.ROBO.isEnabled() ? IconName.Delete : IconName.ConnectionManagerDelete), this::deleteSelected);
    
    // Starts disabled; updateState enables it once a suitable selection exists. Edit and Duplicate
    // follow the same pattern.
    SwtUtils.setEnabled(this.deleteItem, false);
  }
  
  private void createDuplicateItem(ToolBar parent) {
    this.duplicateItem = addToolItem(parent, "&Duplicate", GlobalToolBar.iconFor(FeatureFlags.ROBO.isEnabled() ? IconName.Duplicate : IconName.ConnectionManagerClone), this::duplicateSelected);
    
    SwtUtils.setEnabled(this.duplicateItem, false);
  }
  
  private void createEditItem(ToolBar parent) {
    this.editItem = addToolItem(parent, "&Edit", GlobalToolBar.iconFor(FeatureFlags.ROBO.isEnabled() ? IconName.RoboConnectionManagerEdit : IconName.ConnectionManagerEdit), this::editSelected);
    
    SwtUtils.setEnabled(this.editItem, false);
  }
  
  private void createNewFolderItem(ToolBar parent) {
    // Under the ROBO flag the tool bar has no New folder button, and the field is not assigned
    // here.
    if (!FeatureFlags.ROBO.isEnabled()) {
      this.newFolderItem = addToolItem(parent, "New folder", GlobalToolBar.iconFor(IconName.ConnectionManagerNewGroup), this::addConnectionFolder);
    }
  }
  
  private void createSharedFolderItem(ToolBar parent) {
    if (!FeatureFlags.TEAM_SHARING.isEnabled()) {
      return;
    }
    // The action is created fresh on each click and given "Connection Manager" as its source.
    this.newSharedFolderItem = addToolItem(parent, "New shared folder", GlobalToolBar.iconFor(IconName.TeamSharingFolderBig), () -> new NewSharedFolderAction().execute("Connection Manager"));
  }
  

  private void createNewConnectionItem(ToolBar parent)
  {
    this.newConnectionItem = addToolItem(parent, "&New connection", GlobalToolBar.iconFor(FeatureFlags.ROBO.isEnabled() ? IconName.CreateNewConnection : IconName.ConnectionManagerNewConnection), this::createConnectionFromSelection);
  }
  
  /**
   * Text is shown only when the icon settings ask for it; the click goes through
   * ToolItemSelectionListener, which receives this dialog as well as the action.
   */
  private ToolItem addToolItem(ToolBar toolBar, String text, Image image, Runnable action) {
    ToolItem item = new ToolItem(toolBar, SWT.PUSH);
    if (IconSettings.isTextShown()) {
      item.setText(text);
    }
    item.setImage(image);
    item.addSelectionListener(new ToolItemSelectionListener(this, action));
    return item;
  }
  
  private void createExportUriItem(ToolBar parent) {
    this.exportUriItem = addToolItem(parent, "To &URI", 
      GlobalToolBar.iconFor(FeatureFlags.ROBO.isEnabled() ? IconName.RoboConnectionManagerExportToUri : IconName.ConnectionManagerExportToUri), this::exportToUri);
  }
  
  private void createExportItem(ToolBar parent) {
    this.exportItem = addToolItem(parent, "E&xport", 
      GlobalToolBar.iconFor(FeatureFlags.ROBO.isEnabled() ? IconName.RoboConnectionManagerExportConnection : IconName.ConnectionManagerExportConnection), this::exportConnections);
    // Enabled at creation so the button starts usable; the next updateState applies canExport to
    // it.
    SwtUtils.setEnabled(this.exportItem, true);
  }
  
  private void createImportItem(ToolBar parent) {
    this.importItem = addToolItem(parent, "&Import", 
      GlobalToolBar.iconFor(FeatureFlags.ROBO.isEnabled() ? IconName.RoboConnectionManagerImportConnection : IconName.ConnectionManagerImportConnection), () -> runImport(getSelectedItem()));
    SwtUtils.setEnabled(this.importItem, true);
  }
  
  protected void addConnectionFolder() {
    // The validator returns an empty error string for blank input, which keeps the dialog's OK
    // button disabled until a name with content is typed.
    InputDialog dialog = new InputDialog(getShell(), "Add Connection Folder", "Please enter your connection folder name", "", item -> item.trim().isEmpty() ? "" : null);
    

    int result = dialog.open();
    // Zero is the OK return code; cancelling or closing the dialog creates nothing.
    if (result != 0) {
      return;
    }
    
    String name = dialog.getValue();
    if (StringUtils.isBlank(name)) {
      return;
    }
    
    // The trimmed and escaped name is used both for the duplicate check and for creation, so a
    // name differing only in surrounding spaces counts as the same.
    String finalName = Escapes.NAME_ESCAPER.escape(name.trim());
    UUID parentCmgr = null;
    ConnectionHandle connectionHandle = getSelectedItem();
    // A selected folder becomes the parent; a selected connection places the new folder beside it,
    // in its parent.
    if (connectionHandle != null) {
      if (connectionHandle.isFolder()) {
        parentCmgr = connectionHandle.getId();
      } else {
        parentCmgr = connectionHandle.getParentId();
      }
    }
    
    // Without a selection the folder goes to the top level
    if (parentCmgr == null) {
      parentCmgr = RootFolder.getId();
    }
    
    // Checked against all items so that a name already used at the same level is rejected with a
    // message instead of creating a second folder.
    boolean existsAlready = getConnectionManager().folderExists(parentCmgr, finalName, getConnectionManager().getAllItems());
    if (existsAlready) {
      MessageDialog.openInformation(getShell(), "Add Connection Folder", "A folder by the name of '" + finalName + "' already exists at this level.");
      

      return;
    }
    
    ConnectionHandle createdGroup = getConnectionManager().createFolder(finalName, parentCmgr);
    if (ActivityTracking.isEnabled()) {
      ActivityRecorder.record(ZonedDateTime.now(), "Connection Manager", finalName, "New Folder", result == 0);
    }
    
    // The new folder is selected so the next action applies to it.
    this.connectionTree.selectConnection(createdGroup);
  }
  
  private void rebuildToolBar()
  {
    // Redraw is suspended while items are removed and re-added to keep the rebuild from
    // flickering.
    this.toolBar.getParent().setRedraw(false);
    GlobalToolBar.clearItems(this.toolBar);
    if (Platform2.isLinux()) {
      // On Linux the tool bar is disposed and recreated rather than only cleared, and its height
      // hint is reset so the new icon size is taken.
      this.toolBar.dispose();
      createToolBar();
      GlobalToolBar.resetHeightHint(this.toolBar);
    }
    populateToolBar(this.toolBar);
    this.toolBar.getParent().setRedraw(true);
    this.toolBar.getParent().layout(true, true);
    this.toolBar.getParent().redraw();
    // Both the host and the whole dialog area are laid out again, because the tool bar's height
    // may have changed.
    this.dialogArea.layout(true, true);
    this.dialogArea.redraw();
  }
  
  private void bindToolBarRebuild(Control trigger) {
    // Any control passed here gets the icon menu whose choice rebuilds the tool bar.
    GlobalToolBar.addIconMenu(trigger, false, this::rebuildToolBar);
  }
  
  protected ConnectionFilterPane createTreeViewer(Composite parent) {
    ConnectionFilterPane pane = createMainArea(parent);
    // treePanel is only set when the pane is a FolderFilterPane; any other pane leaves it null.
    this.treePanel = pane instanceof FolderFilterPane ? (FolderFilterPane) pane : null;
    return pane;
  }
  
  private void addSeparator(ToolBar parent) {
    // Separators are 8 pixels on Windows and on Linux without icons, and 6 on Mac; Linux with
    // icons gets none.
    if ((Platform2.isWindows()) || ((Platform2.isLinux()) && (IconSettings.isNoIcons()))) {
      bindToolBarRebuild(SwtUtils.createSeparator(parent, 8, false).getControl());
    } else if (Platform2.isMac()) {
      bindToolBarRebuild(SwtUtils.createSeparator(parent, 6, false).getControl());
    }
  }
  
  boolean initialized = true;
  
  private void installShellListener()
  {
    Shell shell = getShell();
    // Without a shell no listener is added, so activation is not tracked for this opening.
    if (shell == null) {
      return;
    }
    shell.addShellListener(new ShellActivationListener(this, shell));
  }
  
  static boolean promptCreateFromClipboard(Shell shell)
  {
    // Returns true only when the result is 0, the index of the OK label in the button array.
    return MessageBoxes.open(shell, "New connection was detected", clipboardDialogContent(), 5, "create_new_connection_from_clipboard", new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0, 1) == 0;
  }
  
  private static Function clipboardDialogContent()
  {
    // The returned function receives the parent composite and builds a wrapping label in its own
    // grid composite.
    return parent -> {
      Composite area = new Composite((Composite) parent, SWT.NONE);
      area.setLayout(GridLayoutBuilder.newBuilder().build());
      Label label = new Label(area, SWT.WRAP);
      label.setText(FeatureFlags2.getProductName() + " detected a connection string on the clipboard.\nWould you like to import it?\n");
      

      label.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).create());
      return area;
    };
  }
  
  static boolean isSkippable(ConnectionInfo connectionInfo)
  {
    ConnectionInfoFilter connectionInfoFilter = new ConnectionInfoFilter();
    // A missing, incomplete or filter-excluded connection is skipped; the filter is created anew
    // on each call.
    return (connectionInfo == null) || (connectionInfo.isIncomplete()) || (connectionInfoFilter.isExcluded(connectionInfo));
  }
  
  final boolean isRoboWindow() {
    return this instanceof ConnectionManagerDialog;
  }
  
  protected void fillContextMenu(Menu menu) {
    // The menu is refilled each time it is shown, so old items are disposed first to avoid
    // duplicated entries.
    for (MenuItem existingItem : menu.getItems()) {
      existingItem.dispose();
    }
    // A single state snapshot is used for all entries, so their enabled states agree with each
    // other.
    SelectionState selectionState = new SelectionState(this, true);
    MenuItem onlyConnectMenuItem = addMenuItem(menu, "&Connect", IconName.Connect, this::connectSelected);
    
    MenuUtils.addTrailingSeparator(menu);
    
    MenuItem editMenuItem = addMenuItem(menu, "&Edit...", IconName.DocumentEdit, this::editSelected);
    MenuItem deleteMenuItem = addMenuItem(menu, "&Delete...    ", IconName.Delete, this::deleteSelected);
    MenuItem duplicateMenuItem = addMenuItem(menu, "&Duplicate...", IconName.Duplicate, this::duplicateSelected);
    
    // Connect is the default item, matching what opening a row does.
    menu.setDefaultItem(onlyConnectMenuItem);
    
    MenuUtils.addTrailingSeparator(menu);
    
    ActionMenuItem uriMenuItem = addMenuEntry(menu, "&To URI...", this::exportToUri);
    ActionMenuItem exportMenuItem = addMenuEntry(menu, "&Export...", this::exportConnections);
    addColorMenu(menu, selectionState);
    // Enabled states are set after all items exist and mirror the tool bar rules; Connect
    // additionally requires OK to be enabled.
    SwtUtils.setMenuEnabled(uriMenuItem, canExportUri(selectionState));
    SwtUtils.setMenuEnabled(exportMenuItem, canExport(selectionState));
    SwtUtils.setMenuEnabled(duplicateMenuItem, canDuplicate(selectionState));
    SwtUtils.setMenuEnabled(deleteMenuItem, (selectionState.anySelected) && (!selectionState.anyUnsaved) && (selectionState.allHaveValue));
    SwtUtils.setMenuEnabled(editMenuItem, canEdit(selectionState));
    SwtUtils.setMenuEnabled(onlyConnectMenuItem, (selectionState.singleSelected) && (!selectionState.anyEditable) && (isOkEnabled()));
  }
  
  private void addColorMenu(Menu menu, SelectionState selectionState)
  {
    // Color entries appear only for a ShareItemHolder node and only while connection coloring is
    // available.
    TreeNode selectedNode = getSelectedNode();
    if (!(selectedNode instanceof ShareItemHolder)) {
      return;
    }
    
    ShareItemHolder shareItem = (ShareItemHolder)selectedNode;
    if (!FeatureFlags2.isAvailable(Feature.CONNECTION_COLORING)) {
      return;
    }
    
    MenuUtils.addTrailingSeparator(menu);
    SwtUtils.setMenuEnabled(createColorItem(menu, shareItem), (selectionState.singleSelected) && (!selectionState.anyDirect));
  }
  

  @NotNull
  private MenuItem createColorItem(Menu menu, ShareItemHolder shareItem)
  {
    // On pick, availability is checked again against the menu's shell, then the color is stored
    // through the manager and both the tree and the main window are refreshed. The supplier gives
    // the node's current color to the menu.
    return ColorMenuItems.create(menu, (Consumer<Color>) color -> { if (!FeatureFlags2.checkAvailable(menu.getShell(), Feature.CONNECTION_COLORING)) return; AiHelperTelemetry.INSTANCE.logColorCodeConnection(); getConnectionManager().setColor(shareItem, color); connectionTree.refresh(); 
      refreshMainWindow(); }, () -> shareItem.getAppearance().getColor());
  }
  


  private MenuItem addMenuItem(Menu menu, String text, IconName imageKey, Runnable action)
  {
    // Icon-bearing push item; the action runs on selection.
    MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(text);
    menuItem.setImage(IconFactory.getImage(imageKey));
    menuItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> action.run()));
    return menuItem;
  }
  
  private ActionMenuItem addMenuEntry(Menu menu, String text, Runnable action) {
    // Unlike addMenuItem, this creates an ActionMenuItem styled through applyStyle and sets no
    // icon.
    ActionMenuItem menuItem = new ActionMenuItem(menu, SWT.PUSH);
    menuItem.setText(text);
    menuItem.applyStyle();
    menuItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> action.run()));
    return menuItem;
  }
  
  protected void fillTreeContextMenu(Menu menu) {
    ConnectionHandle connection = getSelectedItem();
    // Adds entries only when the first selected item is a group or the root.
    if ((connection == null) || ((!connection.isGroup()) && (!connection.isRoot()))) {
      return;
    }
    
    MenuUtils.addTrailingSeparator(menu);
    
    TreeViewer treeViewer = this.connectionTree.getViewer();
    // Expand and collapse of one node is offered only for a single selection.
    boolean multiSelection = this.connectionTree.getTree().getSelectionCount() > 1;
    ConnectionCache cache = this.connectionTree.getTreeModel();
    if (!multiSelection)
    {
      TreeNode selectedNode = getSelectedNode();
      // True when at least one child of the node has children of its own; only then is the
      // recursive entry added.
      boolean hasChildren = Arrays.stream(cache.getChildren(selectedNode)).anyMatch(cache::hasChildren);
      // The label and action are fixed from the state at the moment the menu is built, so an
      // expanded node offers Collapse.
      boolean isExpanded = treeViewer.getExpandedState(selectedNode);
      ActionMenuItem expandCollapse = new ActionMenuItem(menu, SWT.NONE);
      expandCollapse.setText(isExpanded ? "&Collapse" : "&Expand");
      expandCollapse.addSelectionListener(SelectionListener.widgetSelectedAdapter(ignored -> {
        if (isExpanded) {
          cache.collapse(selectedNode);
        } else {
          cache.expand(selectedNode);
        }
      }));
      
      ShortcutUtils.attachShortcut(expandCollapse, isExpanded ? ActionId.GENERAL_COLLAPSE : ActionId.GENERAL_EXPAND);
      if (hasChildren) {
        ActionMenuItem expandCollapseRecursive = new ActionMenuItem(menu, SWT.NONE);
        expandCollapseRecursive.setText(isExpanded ? "&Collapse recursively" : "&Expand recursively");
        expandCollapseRecursive.addSelectionListener(SelectionListener.widgetSelectedAdapter(ignored -> {
          if (isExpanded) {
            cache.collapseRecursively();
          } else {
            cache.expandRecursively();
          }
        }));
        ShortcutUtils.attachShortcut(expandCollapseRecursive, isExpanded ? ActionId.GENERAL_COLLAPSE_RECURSIVELY : ActionId.GENERAL_EXPAND_RECURSIVELY);
      }
    }
    
    if (connection.isRoot()) {
      Object[] expandedItems = treeViewer.getExpandedElements();
      // Expand all is shown when there are more folders than expanded elements; for example, 5
      // folders with 3 expanded shows it, and 3 of 3 does not.
      if (cache.getFolders().size() > expandedItems.length) {
        ActionMenuItem expandAll = new ActionMenuItem(menu, SWT.NONE);
        expandAll.setText("&Expand all folders");
        expandAll.addSelectionListener(SelectionListener.widgetSelectedAdapter(ignored -> cache.expandAll()));
        ShortcutUtils.attachShortcut(expandAll, ActionId.GENERAL_EXPAND_ALL);
      }
      
      // Collapse all is shown as soon as at least one element is expanded.
      if (expandedItems.length > 0) {
        ActionMenuItem collapseAll = new ActionMenuItem(menu, SWT.NONE);
        collapseAll.setText("&Collapse all folders");
        collapseAll.addSelectionListener(SelectionListener.widgetSelectedAdapter(action -> cache.collapseAll()));
        ShortcutUtils.attachShortcut(collapseAll, ActionId.GENERAL_COLLAPSE_ALL);
      }
    }
  }
  
  public void setInitialSelection(ConnectionHandle info) {
    // Must be set before the dialog area is created to be selected automatically; before that it
    // also answers getSelectedItem.
    this.initialSelection = info;
  }
  
  public void setOkEnabled(boolean okEnabled) {
    this.okEnabled = okEnabled;
  }
  
  public boolean isOkEnabled()
  {
    return this.okEnabled;
  }
  
  public void selectConnections(Collection connectionInfos) {
    if (this.connectionTree == null) {
      return;
    }
    // Runs later on the tree's UI thread, expanding the ids before selecting so the selected rows
    // are visible.
    SwtUtils.runAsync(this.connectionTree, () -> {
      connectionTree.expandIds((Set)connectionInfos.stream()
        .map(h -> ((ConnectionHandle) h).getId().toString()).collect(Collectors.toSet()));
      connectionTree.selectConnections(connectionInfos);
    });
    // Runs immediately, before the deferred selection is applied.
    updateState(true);
  }
  
  public void markConnections(Collection connectionInfos) {
    if (this.connectionTree == null) {
      return;
    }
    // Selects by id synchronously and, unlike selectConnections, does not expand first or update
    // the tool bar.
    this.connectionTree.selectIds((Set)connectionInfos.stream()
      .map(h -> ((ConnectionHandle) h).getId().toString()).collect(Collectors.toSet()));
  }
  
  protected ConnectTask newConnectTask()
  {
    // Overridable so subclasses can supply their own progress task.
    return new ConnectTask(getShell());
  }
  
  public void revealConnection(ConnectionHandle connectionHandle) {
    if (this.connectionTree == null) {
      return;
    }
    if (connectionHandle != null) {
      // A null handle selects nothing, but the controls are still refreshed.
      this.connectionTree.selectConnection(connectionHandle);
    }
    updateState(true);
  }
  
  public Connection2 getConnection() {
    return this.connection;
  }
  
  public void setColorRules(List filterPanels) {
    // A null list is accepted by the background and decoration resolvers.
    this.colorRules = filterPanels;
  }
  
  public void setConnectionLookup(Function function) {
    this.connectionLookup = function;
  }
  
  void setNewConnectionEnabled(boolean enabled) {
    if (SwtUtils.isDisposed(getShell())) {
      return;
    }
    // Ignored once the shell is disposed, because connect callbacks may arrive after closing.
    SwtUtils.setEnabled(this.newConnectionItem, Boolean.valueOf(enabled).booleanValue());
  }
  

  protected ConnectionHandle findConnection(UUID cmgrUuid)
  {
    return getConnectionManager().find(cmgrUuid);
  }
  
  protected List getRootConnections() {
    return getConnectionManager().getConnections();
  }
  
  protected List getFolderList() {
    return getConnectionManager().getFolders();
  }
  

  protected ConnectionHandle createConnectionFromSelection()
  {
    // Same parent rule as addConnectionFolder but without a root fallback: with nothing selected
    // the manager receives null.
    UUID groupCmgrUuid = null;
    ConnectionHandle connectionHandle = getSelectedItem();
    if (connectionHandle != null) {
      if (connectionHandle.isFolder()) {
        groupCmgrUuid = connectionHandle.getId();
      } else {
        groupCmgrUuid = connectionHandle.getParentId();
      }
    }
    
    ConnectionHandle newConnectionInfo = getConnectionManager().createConnection(groupCmgrUuid);
    // The count label is refreshed because the number of connections may have changed.
    refreshCountLabel();
    return newConnectionInfo;
  }
  
  protected void deleteSelected()
  {
    List selectedItems = this.connectionTree.getSelectedHandles();
    // Passes a copy of the selected handles to the manager.
    getConnectionManager().delete(new ArrayList(selectedItems));
    refreshCountLabel();
  }
  
  protected void selectAllItems() {
    this.connectionTree.getTree().selectAll();
    updateState(true);
  }
  
  protected void duplicateSelected() {
    List selectedItems = this.connectionTree.getSelectedHandles();
    // Exactly one entry must be selected; any other count does nothing.
    if (selectedItems.size() != 1) {
      return;
    }
    ConnectionHandle item = (ConnectionHandle)selectedItems.get(0);
    getConnectionManager().duplicate(item.getId());
    refreshCountLabel();
  }
  
  protected void editSelected() {
    ConnectionHandle connectionItem = getSelectedItem();
    // With nothing selected the controls are updated with the false flag and no editor opens.
    if (connectionItem == null) {
      updateState(false);
      return;
    }
    // Folders go to the folder editor; connections go to the manager's editor, and the main window
    // is refreshed only when that edit reports true.
    if (connectionItem.isFolder()) {
      editConnection(connectionItem);
    } else if (getConnectionManager().editConnection(connectionItem.getId(), getFolderList()))
    {
      refreshMainWindow();
    }
  }
  
  private void editConnection(ConnectionHandle connectionItem) {
    // The folder editor is given every folder of the manager's tree, and the tree is refreshed
    // only when an edit happened.
    boolean connectionEdited = getConnectionManager().editFolder(connectionItem, getConnectionManager().getTree().getAllFolders());
    
    if (connectionEdited) {
      this.connectionTree.refresh();
    }
  }
  
  protected void connectSelected()
  {
    // Null when more or fewer than one entry is selected or any is editable; nothing is logged
    // then.
    ConnectionHandle connectionItem = getSingleSelection();
    if (connectionItem == null) {
      return;
    }
    
    AiHelperTelemetry.INSTANCE.logOpenedConnectionFromConnectionManagerList();
    connect(connectionItem);
  }
  
  protected void connect(ConnectionHandle connectionItem)
  {
    // With OK disabled nothing connects, whether triggered by button, shortcut or row open.
    if (!isOkEnabled()) {
      return;
    }
    // Controls are disabled before any work so a second connect cannot start meanwhile.
    updateState(false);
    
    setNewConnectionEnabled(false);
    

    Future<Connection2> getConnection = null;
    try {
      // A matching rule handles the entry itself; controls are re-enabled and no connection is
      // made.
      boolean isAccessAllowed = handleSpecialConnection(connectionItem.getEntry());
      
      if (isAccessAllowed) {
        updateState(true);
        setNewConnectionEnabled(true);
        

        return;
      }
      
      Connection2 connection = resolveConnection(connectionItem);
      // An existing connection is wrapped in an already completed future, so the same wait path
      // closes the dialog.
      if (connection != null) {
        getConnection = ConcurrentUtils.constantFuture(connection);
      } else {
        ConnectTask connectTask = newConnectTask();
        // Cancelling the task cancels the manager's connect; completion re-enables the controls
        // unless the shell has gone.
        connectTask.setCancelHandler((CancelCallback) () -> getConnectionManager().cancelConnect());
        connectTask.setCompletionHandler((VoidCallback) () -> {
          if (SwtUtils.isDisposed(getShell())) {
            return;
          }
          updateState(true);
          setNewConnectionEnabled(true);
        });
        
        if ((connectionItem instanceof ConnectionInfo)) {
          // The locked icon is used only when the read-only lock feature exists and the entry is
          // read-only.
          boolean lockedConnection = (FeatureFlags2.hasFeature(Feature.READ_ONLY_LOCK)) && (((ConnectionInfo)connectionItem).isReadOnly());
          connectTask.setIcon(ServerIcons.getIcon(lockedConnection));
        }
        connectTask.setConnection(connectionItem);
        getConnection = getConnectionManager().connect(connectionItem, ConnectionAction.CONNECT, connectTask);
      }
    } catch (Exception e) {
      // After an exception the future stays null, so the branch below re-enables the controls.
      Logger.error(e, "Unexpected Exception while attempting to connect.");
    }
    
    if (getConnection != null) {
      awaitConnection(getConnection);
    } else {
      updateState(true);
      setNewConnectionEnabled(true);
    }
  }
  
  public void awaitConnection(Future future) {
    // future.get blocks, so it runs on a separate named thread; the result is then handed back to
    // the UI thread through asyncExec.
    NamedThread awaitConnectionThread = new NamedThread(() -> {
      try {
        this.connection = ((Connection2)future.get());
        Display.getDefault().asyncExec(() -> {
          // A non-null connection closes the dialog with OK; null re-enables the controls for
          // another try.
          if (this.connection != null) {
            setReturnCode(OK);
            close();
          } else {
            updateState(true);
            setNewConnectionEnabled(true);
          }
        });
      } catch (InterruptedException|ExecutionException e) {
        // A failed or interrupted wait is logged.
        Logger.error(e);
      }
    }, "ConnectionManagerWindow::beginConnect.getConnection");
    awaitConnectionThread.start();
  }
  
  private Connection2 resolveConnection(ConnectionHandle connectionItem) {
    Connection2 connection = null;
    if (this.connectionLookup != null) {
      // Null when no lookup is set or the lookup has no connection for that id.
      connection = (Connection2)this.connectionLookup.apply(connectionItem.getId());
    }
    return connection;
  }
  
  @Override
  protected void okPressed()
  {
    // The OK action is the handleOkPressed hook, which connects the selection by default.
    handleOkPressed();
  }
  
  protected String getSourceKey() {
    // Keys the saved tree selection and is the default help id.
    return getClass().getSimpleName();
  }
  
  @Override
  public boolean close()
  {
    // Widths are saved before super.close disposes the tree, since they are read from its columns.
    saveColumnWidths();
    return super.close();
  }
  
  @Override
  protected void cancelPressed()
  {
    Logger.debug("Cancel pressed. manager is connection: {0}", new Object[] { Boolean.valueOf(getConnectionManager().isConnecting()) });
    // While a connect is running, Cancel aborts it and re-enables the controls instead of closing.
    if (getConnectionManager().isConnecting()) {
      getConnectionManager().cancelConnect();
      updateState(true);
      setNewConnectionEnabled(true);
    } else {
      super.cancelPressed();
    }
  }
  
  protected void exportConnections()
  {
    List connectionItems = this.connectionTree.getSelectedHandles();
    // Keyed by id and insertion ordered, so the export keeps selection order and lists each
    // connection once. For example, selecting folder F holding A and B together with A gives A, B.
    Map items = new LinkedHashMap();
    for (ConnectionHandle item : (List<ConnectionHandle>) connectionItems) {
      if (item.isFolder()) {
        addEligibleChildren(items, item);
      } else if (!items.containsKey(item.getId())) {
        items.put(item.getId(), item);
      }
    }
    
    MoveStageUpListener exportListWindow = new MoveStageUpListener(getShell(), getConnectionManager());
    exportListWindow.setConnections(items.values());
    exportListWindow.open();
  }
  
  private void addEligibleChildren(Map items, ConnectionHandle connection) {
    // Group descendants are skipped and ids already present are not replaced.
    List childConnections = getConnectionManager().getTree().getDescendants(connection, true);
    for (ConnectionHandle childConnection : (List<ConnectionHandle>) childConnections) {
      if ((childConnection.isGroup()) || (items.containsKey(childConnection.getId())))
      {
        continue;
      }
      items.put(childConnection.getId(), childConnection);
    }
  }
  

  protected void runImport(ConnectionHandle target)
  {
    ConnectionHandle targetItem = null;
    if (target != null) {
      // A folder receives the import itself; a connection's parent folder is looked up by id.
      if (target.isFolder()) {
        targetItem = target;
      } else {
        targetItem = findConnection(target.getParentId());
      }
    }
    
    if (targetItem == null) {
      // With no selection or an unknown parent, the import goes to the tree root.
      targetItem = getConnectionManager().getTree().getRoot();
    }
    new ResultTable(getShell(), getConnectionManager(), targetItem.getEntry()).open();
    
    // Refreshed after the import dialog's open call returns.
    refreshCountLabel();
  }
  
  protected void exportToUri() {
    List connectionItems = this.connectionTree.getSelectedHandles();
    // Exactly one entry must be selected; any other count does nothing.
    if (connectionItems.size() != 1) {
      return;
    }
    
    ConnectionDialog connectionDialog = new ConnectionDialog(getShell(), false);
    connectionDialog.setConnection((ConnectionHandle)connectionItems.get(0));
    connectionDialog.setConnectionManager(getConnectionManager());
    connectionDialog.setDialogTitle("Export URI");
    connectionDialog.open();
  }
  
  protected ConnectionManager getConnectionManager() {
    // Overridable, so every manager call in this class can be redirected by a subclass.
    return ConnectionManager.getInstance();
  }
  
  // A matching rule handles the entry itself instead of a normal connect
  protected boolean handleSpecialConnection(ConnectionHandle item)
  {
    // The first matching rule handles the entry with this shell, and later rules are not
    // consulted.
    for (FilterPanel filter : (List<FilterPanel>) this.colorRules) {
      if (filter.matches(item))
      {
        filter.handle(getShell(), item);
        return true;
      }
    }
    return false;
  }
  
  private ConnectionHandle getSelectedItem() {
    if (this.connectionTree == null) {
      // Before the tree exists the initial selection is returned.
      return this.initialSelection;
    }
    return this.connectionTree.getFirstSelected();
  }
  
  private TreeNode getSelectedNode() {
    if (this.connectionTree == null) {
      return null;
    }
    return this.connectionTree.getSelectedNode();
  }
  
  protected final ConnectionHandle getSingleSelection() {
    SelectionState selectionState = new SelectionState(this, true);
    // Null for zero or several selected entries or when any is editable.
    if ((!selectionState.singleSelected) || (selectionState.anyEditable)) {
      return null;
    }
    return getSelectedItem();
  }
  
  protected boolean canOpenSelection() {
    SelectionState selectionState = new SelectionState(this, true);
    // True when something is selected and not every selected entry is editable; for example, two
    // entries with one editable gives true.
    return (selectionState.anySelected) && (!selectionState.allEditable);
  }
  
  protected boolean canRemoveSelection() {
    SelectionState selectionState = new SelectionState(this, true);
    // Requires a selection with nothing editable and OK enabled.
    return (selectionState.anySelected) && (!selectionState.anyEditable) && (isOkEnabled());
  }
  
  private void saveColumnWidths() {
    // Starts from a copy of the loaded widths so columns absent now keep their values; entries are
    // keyed by column header text.
    Map columnWidths = this.columnWidths != null ? new HashMap(this.columnWidths) : new HashMap();
    for (TreeColumn column : this.connectionTree.getColumns()) {
      columnWidths.put(column.getText(), Integer.valueOf(column.getWidth()));
    }
    
    AppPreferences appPreferences = AppPreferences.getInstance();
    saveSettings(columnWidths, appPreferences);
    // Preferences are saved after the saveState hook runs, even when the default hook stores
    // nothing.
    appPreferences.save();
  }
  
  private void restoreColumnWidths() {
    this.columnWidths = loadColumnWidths(AppPreferences.getInstance());
    // The loaded map is kept so saveColumnWidths can merge into it later.
    this.connectionTree.setColumnWidths(this.columnWidths);
  }
  
  public void refresh() {
    this.connectionTree.refresh();
  }
  
  protected void saveSettings(Map columnWidths, AppPreferences preferences) {
    saveState(columnWidths, preferences);
  }
  
  protected Map loadColumnWidths(AppPreferences preferences) {
    Map state = loadState(preferences);
    // A null result from the hook becomes an empty map, so callers never receive null.
    return state == null ? new HashMap() : state;
  }

  // ------------------------------------------------------------------ hooks of the window

  /** The tree panel of the window; the Connection Manager's own by default. */
  protected ConnectionFilterPane createMainArea(Composite parent) {
    // Passes this dialog, a false flag and the share type named here to the pane.
    return new FolderFilterPane(this, parent, false, ShareType.MONGODB_CONNECTION);
  }

  /** Fills the tree's context menu: the window's entries. */
  protected void addMenuItems(Menu menu) {
    // The context menu filler set on the tree calls this each time the menu is shown.
    fillContextMenu(menu);
  }

  /** The entries that close every context menu: expand and collapse of folders. */
  protected void addDefaultMenuItems(Menu menu) {
    // Adds entries only when a group or the root is selected.
    fillTreeContextMenu(menu);
  }

  /** Connects the selected connection; subclasses decide otherwise. */
  protected void handleOkPressed() {
    // Subclasses that override this change what OK does without touching okPressed.
    connectSelected();
  }

  /** The help page of the window. */
  protected String getHelpId() {
    // Defaults to the simple class name.
    return getSourceKey();
  }

  /** Saves the column widths; nothing by default. */
  protected void saveState(Map state, AppPreferences preferences) {
  }

  /** The saved column widths; none by default. */
  protected Map loadState(AppPreferences preferences) {
    // A fresh empty map, so nothing is restored by default.
    return new HashMap();
  }

  /** What the window shows; null by default. */
  protected ConnectionPresenter getPresenter() {
    return null;
  }

  /** The size the window opens with when none was kept. */
  protected void applyViewSettings(org.eclipse.swt.graphics.Point size) {
    // A null size leaves the window's size unchanged.
    if (size != null) {
      setSize(size.x, size.y);
    }
  }

  /** The selected connection when exactly one is selected and it is not a folder-like node. */
  public ConnectionHandle getSelectedConnection() {
    // Null in the same cases as getSingleSelection.
    return getSingleSelection();
  }

  /** The first selected entry. */
  protected ConnectionHandle getSelectedElement() {
    // Falls back to the initial selection before the tree exists.
    return getSelectedItem();
  }

  /** Whether the selected entries may be changed. */
  protected boolean isEditable() {
    // Follows the OK enablement flag set through setOkEnabled.
    return isOkEnabled();
  }

  /** Whether something that can be connected to is selected. */
  protected boolean validateSelection() {
    return canOpenSelection();
  }

  /** Opens the editor for a new connection in the selected folder and selects it. */
  protected void createNewConnection() {
    // Refreshes and selects only when a handle came back and the tree is still alive; the controls
    // are updated in every case.
    ConnectionHandle created = createConnectionFromSelection();
    if (created != null && this.connectionTree != null && !this.connectionTree.isDisposed()) {
      this.connectionTree.refreshTree();
      this.connectionTree.selectConnection(created);
    }
    updateState(true);
  }

  /** Logs a failed connect of a connection opened from the window. */
  protected void trackConnection(com.google.common.util.concurrent.ListenableFuture future) {
    // The listener runs on the thread that completes the future, so get does not block; an
    // interrupt restores the flag, and a failure logs the cause's message or, without a cause, the
    // exception's own.
    future.addListener(() -> {
      try {
        future.get();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      } catch (ExecutionException e) {
        Logger.info("Connecting failed: {0}", e.getCause() == null ? e.getMessage() : e.getCause().getMessage());
      }
    }, Runnable::run);
  }

  /** Brings the main window up to date after connections changed. */
  private static void refreshMainWindow() {
    // Does nothing when no main window instance exists.
    AppWindow window = AppWindow.getInstance();
    if (window != null) {
      window.refresh();
    }
  }

  // ------------------------------------------------------------------ clipboard offer

  /** Whether the window watches the clipboard for connection strings now. */
  boolean isEnabled() {
    // False once OK is disabled or the shell is disposed.
    return isOkEnabled() && !SwtUtils.isDisposed(getShell());
  }

  /** Whether the clipboard's connection need not be offered: none, incomplete, or saved already. */
  static boolean isKnown(ConnectionInfo connectionInfo) {
    // Uses the same tests as isSkippable: null, incomplete or excluded by the filter.
    return isSkippable(connectionInfo);
  }

  /** Whether {@code shell} is the active shell of its display. */
  static boolean isActive(Shell shell) {
    // False for a null or disposed shell, or when another shell of the display is active.
    return shell != null && !shell.isDisposed() && shell.getDisplay().getActiveShell() == shell;
  }
}
