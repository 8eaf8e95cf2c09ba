/*
 * Shows connections in a tree viewer whose columns are name, server and security, plus last
 * connected, last modified and last modified by unless details are hidden, and an optional
 * shortcut column. The constructor builds the columns, restores the sort column and direction from
 * AppPreferences, and routes selection, double-click, key shortcuts and the context menu to
 * callbacks the owner sets. A ConnectionSorter serves as the viewer's comparator, and each
 * sortable column gets a SortListener. saveSortState writes the sorter back to preferences.
 * Selection helpers read the viewer's or tree's selection and turn connection nodes into handles
 * by joining their futures.
 */
package app.utils.connman;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import app.eldanex.gui.AppWindow;
import t3.sharing.ShareType;
import t3.sharing.SharedFlags;
import t3.sharing.connections.ConnectionResource;
import app.connections.tree.ConnectionNodeBase;
import app.connections.tree.ResourceFolder;
import app.connections.tree.TreeController;
import app.connections.tree.TreeNode;
import app.utils.FeatureFlags;
import app.utils.Platform2;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutTable;
import t3.utils.keys.ShortcutUtils;
import t3.utils.store.AppPreferences;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;

/** Tree of connections with sortable columns and an optional shortcut column. */
public abstract class ConnectionTree extends TreeController {

  /**
   * When true, buildColumns adds the shortcut column at construction; otherwise it exists only
   * after getShortcutColumn is called.
   */
  private final boolean showShortcut;
  /**
   * When true, the last connected, last modified and last modified by columns are left out and the
   * three remaining columns get wider pixel data.
   */
  private final boolean hideDetails;

  /**
   * Set as the viewer's comparator in buildColumns; its sortColumn and sortDirection are loaded
   * from AppPreferences and saved back by saveSortState.
   */
  protected ConnectionSorter sorter;
  /** When false the tree's columns do not sort. */
  boolean sortingEnabled = true;
  /**
   * Optional; while it is null, colorFor returns the original color unchanged.
   */
  private RowColorizer colorizer;
  RowStyler rowStyler;

  /**
   * Set only by createContainer; buildColumns puts a TreeColumnLayout on it, which
   * getShortcutColumn later casts back.
   */
  private Composite compParent;
  /**
   * Receives Boolean true when at least one item is selected; it must be set before the first
   * selection event, because notifySelectionChanged calls it without a null check.
   */
  private Consumer selectionListener;

  private Runnable doubleClickAction;
  private Runnable removeAction;

  Consumer changeListener;
  /**
   * Created lazily by addShortcutColumn, and recreated there after removeShortcutColumn disposes
   * it.
   */
  private TreeColumn shortcutColumn;
  
  public ConnectionTree(Composite parent, boolean showShortcut, ShareType type) {
    this(parent, showShortcut, type, false);
  }

  public ConnectionTree(
      Composite parent, boolean showShortcut, ShareType type, boolean hideDetails) {
    super(AppWindow.current(), parent, Platform2.isWindows()
        ? ToolBarFactory.WINDOWS_STYLE : ToolBarFactory.DEFAULT_STYLE, type, false);

    this.hideDetails = hideDetails;
    this.showShortcut = showShortcut;

    // buildColumns uses compParent, which only createContainer sets, along with tree and viewer,
    // so it can only run after the superclass constructor has created them.
    buildColumns();
    setRowStyler(styler);

    // Every SWT selection change reports to the selection listener whether anything is now
    // selected.
    tree.addListener(SWT.Selection, event -> notifySelectionChanged());
  }

  @Override
  protected Composite createContainer(Composite parent) {
    compParent = new Composite(parent, SWT.NONE);
    compParent.setLayoutData(GridDataBuilder.builder().grab(true, true).build());
    return compParent;
  }

  @Override
  protected void bindShortcuts(Tree tree, ShortcutTable shortcuts) {
    super.bindShortcuts(tree, shortcuts);
    // A plain key press triggers the same optional action as a double click, and the remove-item
    // shortcut triggers the action set through setOnRemove.
    shortcuts.unbind(ShortcutUtils.plainKeyMatcher())
        .onInvoke(this::onDoubleClick);
    shortcuts.builderForShortcut(ActionId.GENERAL_REMOVE_ITEM)
        .onInvoke(this::onRemoveItem);
  }

  @Override
  protected void createMenu(Tree tree) {
    Menu menu = new Menu(tree);
    tree.setMenu(menu);
    // The menu gets no items here; MenuOpenListener receives this tree and the menu and handles
    // the menu's events.
    menu.addMenuListener(new MenuOpenListener(this, menu));
  }

  @Override
  protected void addMouseListeners() {
    tree.addMouseListener(
        MouseListener.mouseDoubleClickAdapter(e -> onDoubleClick()));
  }
  
  public void setOnDoubleClick(Runnable runnable) {
    this.doubleClickAction = runnable;
  }

  /**
   * Does nothing until setOnDoubleClick supplies an action; onRemoveItem behaves the same way with
   * setOnRemove.
   */
  private void onDoubleClick() {
    if (doubleClickAction != null) {
      doubleClickAction.run();
    }
  }

  public void setOnRemove(Runnable runnable) {
    this.removeAction = runnable;
  }

  private void onRemoveItem() {
    if (removeAction != null) {
      removeAction.run();
    }
  }
  
  public void setChangeListener(Consumer changeListener) {
    this.changeListener = changeListener;
  }

  public void removeShortcutColumn() {
    // If the tree is sorted by the column being removed, the shortcut sort is cleared, the viewer
    // is re-sorted and the state is saved, so the preferences no longer name a column that is
    // gone.
    if (tree.getSortColumn() == shortcutColumn) {
      sorter.clearShortcutSort();
      tree.setSortColumn(null);
      viewer.refresh();
      saveSortState();
    }
    // Requires the column to have been created, either through showShortcut or an earlier
    // getShortcutColumn call.
    shortcutColumn.dispose();
  }

  public TreeColumn getShortcutColumn() {
    // Creates the column when it is missing or disposed, rather than only returning it; the cast
    // holds because buildColumns gave compParent a TreeColumnLayout.
    TreeColumnLayout layout = (TreeColumnLayout)compParent.getLayout();
    return addShortcutColumn(layout);
  }

  private TreeColumn addShortcutColumn(TreeColumnLayout layout) {
    if (SwtUtils.isDisposedOrNull(shortcutColumn)) {
      shortcutColumn = new TreeColumn(tree, SWT.NONE);
      shortcutColumn.setText("Shortcut");
      // The 110-pixel layout data governs later layout passes; the 100-pixel width set below
      // applies directly until then.
      layout.setColumnData(shortcutColumn, new ColumnPixelData(110));
      setLabelProvider(new TreeViewerColumn(viewer, shortcutColumn),
          new ConnectionTextLabelProvider(this, ConnectionNodeBase::shortcutText));
      addSortListener(shortcutColumn, SortColumn.QUICK_CONNECT_SHORTCUT);
      shortcutColumn.setWidth(100);
    }
    return shortcutColumn;
  }

  protected void buildColumns() {
    TreeColumnLayout layout = new TreeColumnLayout();

    TreeColumn theName = new TreeColumn(tree, SWT.NONE);
    theName.setText("Name");

    TreeColumn theHost = new TreeColumn(tree, SWT.NONE);
    theHost.setText("DB Server");

    TreeColumn theEncryption = new TreeColumn(tree, SWT.NONE);
    theEncryption.setText("Security");

    TreeColumn theLastAccessed = null;
    if (!hideDetails)
      theLastAccessed = new TreeColumn(tree, SWT.NONE);
    if (null != theLastAccessed)
      theLastAccessed.setText("Last connected");

    TreeColumn theLastModified = null;
    if (!hideDetails)
      theLastModified = new TreeColumn(tree, SWT.NONE);
    if (null != theLastModified)
      theLastModified.setText("Last modified");

    TreeColumn theLastModifiedBy = null;
    // Last connected and last modified only need hideDetails to be false; last modified by also
    // needs the TEAM_SHARING feature flag.
    if (FeatureFlags.TEAM_SHARING.isEnabled() && !hideDetails) {
      theLastModifiedBy = new TreeColumn(tree, SWT.NONE);
      theLastModifiedBy.setText("Last modified by");
    }

    // Set columns width rule
    layout.setColumnData(theName, new ColumnPixelData(hideDetails ? 232 : 165));
    // With hideDetails, the three fixed columns total 232+165+173 = 570 pixels; otherwise they
    // total 165+110+200 = 475 pixels, plus 110 for each detail column shown.
    layout.setColumnData(theHost, new ColumnPixelData(hideDetails ? 165 : 110));
    layout.setColumnData(theEncryption, new ColumnPixelData(hideDetails ? 173 : 200));
    if (null != theLastAccessed)
      layout.setColumnData(theLastAccessed, new ColumnPixelData(110));
    if (null != theLastModified)
      layout.setColumnData(theLastModified, new ColumnPixelData(110));
    if (null != theLastModifiedBy)
      layout.setColumnData(theLastModifiedBy, new ColumnPixelData(110));

    TreeViewerColumn nameCol = new TreeViewerColumn(viewer, theName);
    TreeViewerColumn hostCol = new TreeViewerColumn(viewer, theHost);
    TreeViewerColumn encryptionCol = new TreeViewerColumn(viewer, theEncryption);
    // Columns that are not shown yield null viewer columns, which setLabelProvider skips.
    TreeViewerColumn lastAccessedCol = (null != theLastAccessed)
      ? new TreeViewerColumn(viewer, theLastAccessed) : null;
    TreeViewerColumn lastModifiedCol = (null != theLastModified)
      ? new TreeViewerColumn(viewer, theLastModified) : null;
    TreeViewerColumn lastModifiedByCol = (null != theLastModifiedBy)
      ? new TreeViewerColumn(viewer, theLastModifiedBy) : null;

    // label provider
    setNameLabelProvider(nameCol);
    setLabelProvider(hostCol,
        new ConnectionTextLabelProvider(this, ConnectionNodeBase::serverText));
    setLabelProvider(encryptionCol,
        new ServerColumnProvider(this, ConnectionNodeBase::securityText));
    setLabelProvider(lastAccessedCol,
        new ConnectionTextLabelProvider(this, ConnectionNodeBase::lastConnectedText));
    setLabelProvider(lastModifiedCol,
        new ConnectionTextLabelProvider(this, ConnectionNodeBase::lastModifiedText));
    setLabelProvider(lastModifiedByCol,
        new ConnectionTextLabelProvider(this, ConnectionNodeBase::lastModifiedByText));

    // tree sorter on: Name, Server, Security, Last accessed (Quick Connect Shortcut)
    sorter = new ConnectionSorter();
    // Only name, server, security, last connected and the shortcut column can sort; last modified
    // and last modified by get no sort listener.
    addSortListener(theName, SortColumn.NAME);
    addSortListener(theHost, SortColumn.SERVER);
    addSortListener(theEncryption, SortColumn.SECURITY);
    if (null != theLastAccessed)
      addSortListener(theLastAccessed, SortColumn.LAST_ACCESSED);
    viewer.setComparator(this.sorter);

    // restore sorting from user's preferences
    loadSortState();

    // shortcut column
    if (showShortcut)
      addShortcutColumn(layout);

    // sort column
    switch (this.sorter.sortColumn) {
      // loadSortState has already run, so this marks the restored column. For LAST_ACCESSED with
      // hideDetails, or QUICK_CONNECT_SHORTCUT without a shortcut column, the column is null and
      // no sort indicator is shown.
      case NAME:
        tree.setSortColumn(theName);
        break;
      case SERVER:
        tree.setSortColumn(theHost);
        break;
      case SECURITY:
        tree.setSortColumn(theEncryption);
        break;
      case LAST_ACCESSED:
        tree.setSortColumn(theLastAccessed);
        break;
      case QUICK_CONNECT_SHORTCUT:
        tree.setSortColumn(shortcutColumn);
        break;
      default:
        break;
    }

    // tooltips
    ColumnViewerToolTipSupport.enableFor(viewer);

    // set sort direction
    tree.setSortDirection(this.sorter.sortDirection);

    // Installed only after every column has its pixel data.
    compParent.setLayout(layout);
  }

  private void setNameLabelProvider(TreeViewerColumn column) {
    setLabelProvider(column, new NameColumnProvider(this));
  }

  private void setLabelProvider(TreeViewerColumn column, 
        ConnectionTextLabelProvider provider) {
    // Null for columns hidden by hideDetails or by the feature flag.
    if (null == column) {
      return;
    }
    // Each provider is wrapped by SwtUtils.wrap before it is attached to the column.
    column.setLabelProvider(SwtUtils.wrap(provider));
  }

  protected void addSortListener(TreeColumn column, SortColumn field) {
    // Clicks on the column go to a SortListener that holds this tree, the column's SortColumn and
    // the column itself.
    column.addSelectionListener(new SortListener(this, field, column));
  }

  private void loadSortState() {
    // Starts from the sorter's current values, so a missing or unknown stored field keeps them.
    SortColumn sortColumn = sorter.sortColumn;
    int sortDir = sorter.sortDirection;

    AppPreferences appPrefs = AppPreferences.instance();
    String sort = appPrefs.getSortField();
    int dir = appPrefs.getSortDirection();
    try {
      // valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
      // null; either way both defaults stay, since the direction is taken only after the name
      // parses. Example: stored "SERVER" with SWT.NONE sorts by server in the sorter's existing
      // direction.
      sortColumn = SortColumn.valueOf(sort);
      if (dir != SWT.NONE) {
        sortDir = dir;
      }
    } catch (IllegalArgumentException | NullPointerException ex) {
    }

    // sync sorter sort
    sorter.sortColumn = sortColumn;
    sorter.sortDirection = sortDir;
  }

  public void saveSortState() {
    AppPreferences appPrefs = AppPreferences.instance();
    // Stores sorter.direction() rather than the sortDirection field, and saves the preferences at
    // once.
    appPrefs.setSortField(sorter.sortColumn.name());
    appPrefs.setSortDirection(sorter.direction());
    appPrefs.save();
  }

  public void setOnSelectionChanged(Consumer selectionListener) {
    this.selectionListener = selectionListener;
  }

  protected void notifySelectionChanged() {
    selectionListener.accept((tree.getSelectionCount() > 0));
  }

  public final Tree getTree() {
    return tree;
  }

  public final TreeViewer getViewer() {
    return viewer;
  }

  public void setColorizer(RowColorizer colorizer) {
    this.colorizer = colorizer;
  }

  public void setRowStyler(RowStyler rowStyler) {
    this.rowStyler = rowStyler;
  }

  @Override
  public void refresh() {
    // Returns quietly once the controller, viewer or tree is gone; otherwise it refreshes the
    // styler, not the viewer itself.
    if (isDisposed()
        || null == viewer
        || tree.isDisposed()) {
      return;
    }
    styler.refresh();
  }

  protected Color colorFor(Object value, Color original) {
    // Only connection nodes whose resource implements SharedFlags are recolored, and only while a
    // colorizer is set.
    if (value instanceof ConnectionNodeBase) {
      ConnectionNodeBase node = (ConnectionNodeBase) value;
      if (null != colorizer) {
        ConnectionResource resource = node.resource();
        if (resource instanceof SharedFlags) {
          SharedFlags flags = (SharedFlags) resource;
          return colorizer.getForeground(flags, original);
        }
      }
    }
    return original;
  }

  public void applyColumnWidths(Map values) {
    // An empty map, or a disposed or null tree, leaves every width unchanged.
    if (values.isEmpty()) {
      return;
    }
    if (SwtUtils.isDisposedOrNull(tree)) {
      return;
    }
    TreeColumn[] columns = tree.getColumns();
    for (TreeColumn column : columns) {
      applyColumnWidth(values, column);
    }
  }

  public void applyColumnWidth(Map values, TreeColumn column) {
    // Widths are keyed by header text and must be Integer values; a column with no entry keeps its
    // width, so {"Name": 200} resizes only the Name column.
    Integer width = (Integer)values.get(column.getText());
    if (null != width) {
      column.setWidth(width);
    }
  }

  public TreeColumn[] getColumns() {
    if (SwtUtils.isDisposedOrNull(tree)) {
      // Returns an empty array instead of touching a disposed tree.
      return new TreeColumn[] {};
    } else {
      return tree.getColumns();
    }
  }

  public TreeItem[] getSelectedItems() {
    return tree.getSelection();
  }

  public TreeNode getSelectedGroup() {
    IStructuredSelection selection = viewer.getStructuredSelection();
    Object selected = selection.getFirstElement();
    // Only the first selected element counts; anything that is not a TreeNode gives null.
    return (selected instanceof TreeNode) ? (TreeNode) selected : null;
  }

  public ConnectionHandle getFirstSelected() {
    final IStructuredSelection selection = viewer.getStructuredSelection();
    final Object selected = selection.getFirstElement();
    if (selected instanceof ConnectionNodeBase) {
      ConnectionNodeBase node = (ConnectionNodeBase) selected;
      // join blocks the calling thread until the node's connection future completes, and throws if
      // that future failed.
      return node.getConnectionFuture().join();
    }
    // Reads the same first element again; a ResourceFolder is turned into a handle by the
    // subclass's toHandle.
    final Object selectedAgain = selection.getFirstElement();
    if (selectedAgain instanceof ResourceFolder) {
      ResourceFolder folder = (ResourceFolder) selectedAgain;
      return toHandle(folder);
    }
    // Null for any other element or for an empty selection.
    return null;
  }
  
  public abstract ConnectionHandle toHandle(ResourceFolder folder);
  
  public final List getSelectedValues() {
    // Non-connection items are dropped, and each remaining future is joined in selection order,
    // blocking until all complete; Stream.toList gives an unmodifiable list.
    return selectedDataStream()
        .map(ConnectionNodeBase::getConnectionFuture)
        .map(CompletableFuture::join)
        .toList();
  }

  public final Stream<ConnectionNodeBase> selectedDataStream() {
    // Takes the items in the tree's selection order and keeps only data that is a
    // ConnectionNodeBase.
    return Arrays.stream(tree.getSelection())
        .map(TreeItem::getData)
        .filter(ConnectionNodeBase.class::isInstance)
        .map(ConnectionNodeBase.class::cast);
  }
}
