/*
 * Builds the bookmarks tab: a toolbar row on top, then a content area with a tree area and a sash
 * splitter holding the info pane. The bookmark tree reports back through two callbacks. One
 * refreshes the info pane for the selected node, and the other enables or disables the toolbar
 * buttons. The team-sharing feature flag gates the shared-folder button, the info-pane toggle
 * button and whether saved visibility is restored, and setSharingEnabled adds or disposes those
 * widgets at runtime. Info-pane visibility is the only persisted value, written by createState and
 * read back by the state constructor.
 */
package t3.eldanex.gui.bookmarks;

import static t3.utils.swt.SwtUtils.addSeparator;
import static t3.utils.swt.SwtUtils.applyDefaults;
import static t3.utils.swt.SwtUtils.isNull;
import static t3.utils.swt.SwtUtils.scale;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

import t3.queries.bookmarks.model.BookmarkNode;
import t3.queries.bookmarks.model.QueryNode;
import app.connections.tree.ResourceFolder;
import app.utils.FeatureFlags;
import app.utils.Refreshable;
import app.utils.StateHolder;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutUtils;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;
import t3.utils.swt.WeightedSashForm;
import t3.utils.swt.tabs.ActiveView;

public class BookmarkTab extends ActiveView implements Refreshable, StateHolder, StatefulComponent {

  private static final Image OPEN_ICON = IconFactory.get(IconName.Open);

  private static final String TAB_NAME = "BookmarkTab";

  /**
   * Package-visible so the toolbar listeners in this package can reach the tree; it is set by
   * createBookmarkPane during construction.
   */
  BookmarkTree bookmarkPane;
  private final WeightedSashForm splitter;
  private final InfoPane infoPane;

  private ToolItem newQueryItem;
  private ToolItem newSharedFolderItem;
  private ToolItem newFolderItem;
  /**
   * Package-visible, like toolBar, because LoadSelectionListener attaches a menu to this button
   * and posts UI work through the toolbar.
   */
  ToolItem loadItem;
  private ToolItem quickEditItem;
  private ToolItem deleteItem;
  private ToolItem duplicateItem;
  private ToolItem infoPaneItem;

  private ToolBar infoToolBar;
  ToolBar toolBar;
  private List sharedFolderWidgets = new ArrayList();

  /**
   * Starts false, so a new tab shows no info pane until toggleInfoPane flips it.
   */
  protected boolean infoPaneShown = false;

  /**
   * Calls initialize() only after the constructor has built every widget.
   */
  public static BookmarkTab create(Composite composite) {
    BookmarkTab tab = new BookmarkTab(composite);
    tab.initialize();
    return tab;
  }

  public BookmarkTab(Composite composite) {
    super(composite, 0);
    setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    setLayout(GridLayoutBuilder.createDefault().build());

    // Built first so the grid layout places the toolbar above the content area.
    createToolBar(this);

    applyDefaults(this);

    Composite content = new Composite(this, SWT.NONE);
    content.setLayoutData(GridDataBuilder.createFill().grab(true, true).build());
    content.setLayout(GridLayoutBuilder.createDefault().margins(8, 8).spacing(0, 5).build());

    Composite treeArea = new Composite(content, SWT.NONE);
    treeArea.setLayoutData(GridDataBuilder.createFill().grab(true, false).build());
    treeArea.setLayout(GridLayoutBuilder.createSimple().columns(3).margins(0, 0).spacing(-1, 0).build());

    // The splitter must exist before createBookmarkPane runs, because the tree is handed this
    // splitter.
    splitter = new WeightedSashForm(content, 0x100);
    splitter.setLayoutData(GridDataBuilder.createFill().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    splitter.setSashWidth(scale(8));
    createBookmarkPane(treeArea);
    infoPane = new InfoPane(splitter);
    infoPane.setVisible(infoPaneShown);
    // SashForm needs one weight per child: a lone child takes all the space, otherwise the panes
    // split 70 to 30.
    if (splitter.getChildren().length == 1) {
      splitter.setWeights(new int[]{100});
    } else {
      splitter.setWeights(new int[]{70, 30});
    }
  }

  /**
   * Restores a tab from saved state; args must map "parent" to the hosting Composite. A stored
   * showInfoPane only applies with team sharing enabled, and only toggles when it differs from the
   * current false, e.g. stored true flips infoPaneShown to true, and toggleInfoPane then saves
   * state again.
   */
  BookmarkTab(FolderNode state, ArgumentMap args) {
    this((Composite) args.get("parent"));

    if (state.get("showInfoPane") != null) {
      boolean infoPane = (Boolean) state.get("showInfoPane");
      if (FeatureFlags.TEAM_SHARING.isEnabled()) {
        if (infoPane != infoPaneShown) {
          toggleInfoPane();
        }
      }
    }

  }

  /**
   * Fills a two-column area with the main toolbar, whose Load button comes after a separator, and
   * a right-aligned second toolbar for the info-pane toggle.
   */
  private void createToolBar(Composite parent) {

    Composite toolBarArea = new Composite(parent, SWT.NONE);
    toolBarArea.setLayoutData(GridDataBuilder.createFill().grab(true, false).build());
    toolBarArea.setLayout(GridLayoutBuilder.createCompact().columns(2).margins(8, 5).build());

    toolBar = ToolBarFactory.INSTANCE.create(toolBarArea);
    toolBar.setLayoutData(GridDataBuilder.createFill().grab(true, false).build());

    // Create the "New Shared Folder" button
    addSharedFolderItem();

    // Create the "New Query" button
    newQueryItem = new ToolItem(toolBar, SWT.PUSH);
    newQueryItem.setImage(IconFactory.get(IconName.NewQueryIcon));
    newQueryItem.setText("New query");
    newQueryItem.addSelectionListener(new NewQueryListener(this));
    ShortcutUtils.bindToolTip(newQueryItem, "Add a new query", ActionId.BOOKMARK_NEW_QUERY, "");

    // Create the "New Folder" button
    newFolderItem = new ToolItem(toolBar, SWT.PUSH);
    newFolderItem.setImage(IconFactory.get(IconName.NewBookmarkFolder));
    newFolderItem.setText("New folder");
    newFolderItem.addSelectionListener(new NewFolderItemListener(this));
    ShortcutUtils.bindToolTip(newFolderItem, "Add a new folder", ActionId.BOOKMARK_NEW_FOLDER, "");

    addSeparator(toolBar);

    // Create the "Load" button
    loadItem = new ToolItem(toolBar, SWT.PUSH);
    loadItem.setImage(OPEN_ICON);
    loadItem.setText("Load");
    loadItem.addSelectionListener(new LoadSelectionListener(this));
    ShortcutUtils.bindToolTip(loadItem, "Load the selected query", ActionId.BOOKMARK_OPEN_QUERY, "");

    // Create the "Quick Edit" button
    quickEditItem = new ToolItem(toolBar, SWT.PUSH);
    quickEditItem.setImage(IconFactory.get(IconName.Edit));
    quickEditItem.setText("Quick edit");
    quickEditItem.addSelectionListener(new QuickEditListener(this));
    ShortcutUtils.bindToolTip(quickEditItem, "Quick edit the selected query", ActionId.BOOKMARK_EDIT_QUERY, "");

    // Create the "Duplicate" button
    duplicateItem = new ToolItem(toolBar, SWT.PUSH);
    duplicateItem.setImage(IconFactory.get(IconName.Duplicate));
    duplicateItem.setText("Duplicate");
    duplicateItem.addSelectionListener(new DuplicateSelectionListener(this));
    ShortcutUtils.bindToolTip(duplicateItem, "Duplicate all selected queries and folders", ActionId.BOOKMARK_DUPLICATE, "");

    // Create the "Delete" button
    deleteItem = new ToolItem(toolBar, SWT.PUSH);
    deleteItem.setImage(IconFactory.get(IconName.Delete));
    deleteItem.setText("Delete");
    deleteItem.addSelectionListener(new DeleteSelectedListener(this));
    ShortcutUtils.bindToolTip(deleteItem, "Delete selected folder and queries", ActionId.BOOKMARK_DELETE, "");

    infoToolBar = ToolBarFactory.INSTANCE.create(toolBarArea);
    infoToolBar.setLayoutData(GridDataBuilder.createFill().align(SWT.END, SWT.CENTER).alignment(0, 5).build());
    infoToolBar.setLayout(GridLayoutBuilder.createSimple().build());
    addInfoPaneItem();
  }

  /**
   * Reloads the tree every time the tab is shown, skipping the call if the tree does not exist.
   */
  @Override
  public void onShow() {
    if (!isNull(bookmarkPane)) {
      bookmarkPane.reload();
    }
  }

  private void addSharedFolderItem() {
    // Guard so repeated calls, e.g. from setSharingEnabled(true), do not add a second button.
    if (!isNull(newSharedFolderItem)) return;

    if (FeatureFlags.TEAM_SHARING.isEnabled()) {
      // Records the widgets added for sharing, inserted at index 0; these widgets are disposed
      // when sharing is turned off.
      sharedFolderWidgets = new ArrayList();

      // Index 0 keeps the button first even when it is re-added after the other buttons already
      // exist.
      newSharedFolderItem = new ToolItem(toolBar, SWT.PUSH, 0);
      newSharedFolderItem.setImage(IconFactory.get(IconName.TeamSharingAddFolder));
      newSharedFolderItem.setText("New shared folder");
      newSharedFolderItem.addSelectionListener(new NewSharedFolderListener(this));
      sharedFolderWidgets.add(newSharedFolderItem);
    }
  }

  private void addInfoPaneItem() {
    if (FeatureFlags.TEAM_SHARING.isEnabled()) {
      infoPaneItem = new ToolItem(infoToolBar, SWT.PUSH);
      infoPaneItem.setImage(IconFactory.get(IconName.Info));
      infoPaneItem.setText(infoPaneShown ? "Hide info pane" : "Show info pane");
      infoPaneItem.addSelectionListener(new InfoPaneToggleListener(this));
    }
  }

  /**
   * With sharing on, it continues only if the toggle button or the pane is missing, re-adds the
   * button when the flag allows and applies infoPaneShown. With sharing off, it disposes the
   * button and hides the pane but leaves infoPaneShown unchanged.
   */
  private void setInfoPaneVisible(boolean sharedOn) {
    if (sharedOn) {
      if (!(isNull(infoPaneItem) || isNull(infoPane))) return;
      addInfoPaneItem();
      infoPane.setVisible(infoPaneShown);
    } else {
      if (!isNull(infoPaneItem)) {
        infoPaneItem.dispose();
      }
      infoPane.setVisible(false);
    }
  }

  /**
   * Toolbar buttons change first, then the info pane, then the tree, and the splitter is laid out
   * last so it measures the final widgets.
   */
  public void setSharingEnabled(boolean sharingEnabled) {
    if (!sharingEnabled) {
      if (!isNull(newSharedFolderItem)) {
        newSharedFolderItem.dispose();
      }
      sharedFolderWidgets.forEach((Consumer<Widget>) widget -> {
        if (!isNull(widget)) {
          widget.dispose();
        }
      });
    } else {
      addSharedFolderItem();
    }
    setInfoPaneVisible(sharingEnabled);
    bookmarkPane.applySharing(sharingEnabled);
    splitter.layout(true);
  }

  /**
   * Despite the name, sets toolbar enablement from the tree's selection. Example: one editable
   * non-root folder enables New query, New folder, Quick edit, Duplicate and Delete but not Load,
   * while selecting the root disables Load, Quick edit, Duplicate and Delete.
   */
  private void updateInfoPane(SelectionState state) {
    SwtUtils.setEnabled(newSharedFolderItem, FeatureFlags.TEAM_SHARING.isEnabled());

    boolean isQuery = state.singleSelection && !state.rootSelected;
    SwtUtils.setEnabled(newQueryItem, state.singleSelection && state.editable);
    SwtUtils.setEnabled(newFolderItem, state.singleSelection && state.editable);
    SwtUtils.setEnabled(loadItem, state.singleSelection && !state.rootSelected && !state.folderSelected);
    SwtUtils.setEnabled(quickEditItem, isQuery && (!state.folderSelected || state.editable));
    SwtUtils.setEnabled(duplicateItem, state.hasSelection && !state.rootSelected && state.editable);
    SwtUtils.setEnabled(deleteItem, state.hasSelection && !state.rootSelected && state.editable);
  }

  /**
   * Gives the tree this tab and its callbacks: node selections go to onSelectionChanged, selection
   * state goes to updateInfoPane, and the last consumer does nothing. infoPane is created only
   * after this call, so onSelectionChanged must cope with a null pane.
   */
  private void createBookmarkPane(Composite parent) {
    bookmarkPane = new BookmarkTree(this, splitter, parent, this::onSelectionChanged, this::updateInfoPane, null, v -> {
    });
  }

  /**
   * Redraw stays off for the whole switch and is restored in finally, which also saves state, so
   * the new flag is persisted even if layout throws.
   */
  public void toggleInfoPane() {
    if (infoPane == null) return;
    splitter.setRedraw(false);
    try {
      infoPaneShown = !infoPaneShown;
      // Only a switch to shown under team sharing re-creates a missing toggle button through
      // setInfoPaneVisible.
      if (infoPaneShown && FeatureFlags.TEAM_SHARING.isEnabled()) {
        setInfoPaneVisible(FeatureFlags.TEAM_SHARING.isEnabled());
      }
      if (!isNull(infoPaneItem)) {
        infoPaneItem.setText(infoPaneShown ? "Hide info pane" : "Show info pane");
      }

      // Relays out from the toolbar's parent, since the button text changed length.
      infoToolBar.getParent().layout(true, true);

      infoPane.setVisible(infoPaneShown);

      // Selections are ignored while the pane is hidden, so the current one is replayed once the
      // pane becomes visible.
      if (infoPaneShown && bookmarkPane != null) {
        Object o = null;
        onSelectionChanged(bookmarkPane.getSelectedNode());
      }
      splitter.layout(true, true);
    } finally {
      splitter.setRedraw(true);
      saveState();
    }
  }

  /**
   * Folders get the folder view, and every other node, null included, goes to refreshInfoPane.
   */
  private void onSelectionChanged(BookmarkNode node) {
    if (!infoPaneShown || infoPane == null) return;
    if (node instanceof ResourceFolder) {
      updateFolderPane((ResourceFolder) node);
    } else {
      refreshInfoPane(node);
    }
  }

  private void refreshInfoPane(BookmarkNode node) {
    // The update runs through runInDisplay on the current display. Any node that is not a
    // QueryNode, null included, clears the pane.
    SwtUtils.runInDisplay(SwtUtils.getDisplay(), () -> {
      splitter.setRedraw(false);
      try {
        if (node instanceof QueryNode) {
          QueryNode query = (QueryNode) node;
          infoPane.setQuery(query);
          infoPane.setNode(query);
        } else {
          infoPane.clear("");
        }
        splitter.layout(true, true);
      } finally {
        splitter.setRedraw(true);
      }
    });
  }

  /**
   * Unlike refreshInfoPane, this runs on the caller's thread and lays out only the splitter rather
   * than all its descendants.
   */
  private void updateFolderPane(ResourceFolder folder) {
    splitter.setRedraw(false);
    try {
      infoPane.setFolder(folder);
      infoPane.setNode(folder);
      splitter.layout(true);
    } finally {
      splitter.setRedraw(true);
    }
  }

  public boolean isInfoPaneShown() {
    return infoPaneShown;
  }

  /**
   * Despite its name, selects a folder in the tree; does nothing if the tree does not exist.
   */
  public void showQuery(ResourceFolder q) {
    if (bookmarkPane == null) return;
    bookmarkPane.selectFolder(q);
  }

  public static String getSubordinateStateKey() {
    return "bookmarkTab";
  }

  /**
   * Stores showInfoPane under the same key the state constructor reads back.
   */
  public FolderNode createState() {
    FolderNode state = new FolderNode();
    state.put("showInfoPane", infoPaneShown);
    return state;
  }

  @Override
  public void refresh() {

  }

  @Override
  public boolean hasUnsavedChanges() {
    return false;
  }

  @Override
  public ComponentState getState() {
    return createState();
  }
}
