/*
 * Builds the View menu and keeps its items in step with the active documents view. createItems
 * must run first: it creates the submenu and every item, and wires each action to look up the
 * current ConnectionPicker through documentSupplier at click time. updateMenuState then recomputes
 * enablement, check marks and accelerators from the view that AppWindow returns for that picker.
 * The public setters let other code enable the refresh, tab, split and history items, and two
 * items stay null when their feature flag is off.
 */
package app.eldanex.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.docsview.AbstractDocumentsView;
import app.utils.docsview.DocViewOptions;
import app.utils.docsview.ViewType;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.SplitContainer;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutUtils;
import t3.utils.keys.ShortcutTable;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.tabs.ConnectionPicker;
import t3.utils.swt.tabs.ViewTabFolder;

public class ViewMenuBuilder {

  /**
   * Item fields are assigned only in createItems, so updateMenuState and the view-mode handlers
   * need it to have run first.
   */
  Menu viewMenu;
  ActionMenuItem refreshViewItem;
  ActionMenuItem treeViewItem;
  ActionMenuItem tableViewItem;
  ActionMenuItem jsonViewItem;
  ActionMenuItem nextTabItem;
  ActionMenuItem previousTabItem;
  ActionMenuItem closeTabItem;
  ActionMenuItem closeTabNoPromptItem;

  private ActionMenuItem splitHorizontalItem;
  private ActionMenuItem splitVerticalItem;

  private StepMenuItems stepItems;

  private MenuItem refreshDocumentItem;

  /**
   * historyManagerItem and globalToolbarItem are null when their feature is disabled.
   */
  ActionMenuItem historyManagerItem;
  ActionMenuItem globalToolbarItem;
  final AppWindow appWindow;
  private final Menu parentMenu;
  /**
   * Raw supplier of the current ConnectionPicker, called and cast on every use. Actions therefore
   * follow whichever picker is current when they run, not when the menu was built.
   */
  final Supplier documentSupplier;
  private final ShortcutTable shortcutTable;

  ViewMenuBuilder(AppWindow appWindow, Menu parentMenu, Supplier documentSupplier, ShortcutTable shortcutTable) {
    this.appWindow = appWindow;
    this.parentMenu = parentMenu;
    this.documentSupplier = documentSupplier;
    this.shortcutTable = shortcutTable;
  }

  /**
   * Order matters here: the view-mode items must exist before addViewModeListeners receives them,
   * and the menu listener is added only after every item field has been assigned.
   */
  void createItems() {
    // view menu
    viewMenu = MenuItemFactory.createSubMenu(parentMenu, "&View");

    refreshViewItem = createRefreshViewItem(viewMenu);

    // Refresh Document does nothing when no documents view exists for the current picker, and its
    // enablement is decided in updateMenuState.
    refreshDocumentItem = MenuItemFactory.createActionItem(viewMenu, "Refres&h Document", () -> {
      AbstractDocumentsView currentView = appWindow.getDocumentsView((ConnectionPicker) documentSupplier.get());
      if (currentView != null) {
        currentView.refreshDocument();
      }
    }, SWT.PUSH);

    MenuUtils.addTrailingSeparator(viewMenu);

    this.stepItems = createStepItems(viewMenu);

    MenuUtils.addTrailingSeparator(viewMenu);

    createViewModeItems(viewMenu);

    addViewModeListeners(treeViewItem, tableViewItem, jsonViewItem);

    MenuUtils.addTrailingSeparator(viewMenu);

    createTabItems(viewMenu);

    MenuUtils.addTrailingSeparator(viewMenu);

    // Each split acts on the current picker's active item, which is looked up at click time.
    this.splitVerticalItem = MenuItemFactory.createDefaultActionItem(viewMenu, "Split Vertically", () -> {
      ((ConnectionPicker) documentSupplier.get()).split(((ConnectionPicker) documentSupplier.get()).getActiveItem(), 256);
    });

    this.splitHorizontalItem = MenuItemFactory.createDefaultActionItem(viewMenu, "Split Horizontally", () -> {
      ((ConnectionPicker) documentSupplier.get()).split(((ConnectionPicker) documentSupplier.get()).getActiveItem(), 512);
    });

    MenuUtils.addTrailingSeparator(viewMenu);

    this.historyManagerItem = createHistoryItem(viewMenu);

    MenuUtils.addTrailingSeparator(viewMenu);

    this.globalToolbarItem = createGlobalToolbarItem(viewMenu);

    viewMenu.addMenuListener(new ViewMenuListener(this));
  }

  /**
   * First passes the listed items to MenuItemFactory.updateMenuItems, then derives state from the
   * documents view. With no view every flag stays false, so the view-mode items are disabled and
   * unchecked and Refresh Document and the step items are disabled.
   */
  final void updateMenuState() {
    MenuItemFactory.updateMenuItems(viewMenu, true, new MenuItem[]{refreshViewItem, treeViewItem, tableViewItem, jsonViewItem,
            nextTabItem, previousTabItem, closeTabItem, closeTabNoPromptItem, splitHorizontalItem, splitVerticalItem,
            historyManagerItem, globalToolbarItem});

    boolean hasDocumentView = false;
    boolean treeViewVisible = false;
    boolean tableViewVisible = false;
    boolean jsonViewVisible = false;
    DocViewOptions selectionState = null;

    AbstractDocumentsView view = appWindow.getDocumentsView((ConnectionPicker) documentSupplier.get());
    boolean documentIdExistence = false;
    if (view != null) {
      selectionState = view.getSelectionState();
      documentIdExistence = view.hasDocumentId();
      treeViewVisible = view.isTreeView();
      tableViewVisible = view.isTableView();
      jsonViewVisible = view.isJsonView();
      hasDocumentView = true;
    }

    setViewModeItemsEnabled(hasDocumentView);
    treeViewItem.setSelection(treeViewVisible);
    tableViewItem.setSelection(tableViewVisible);
    jsonViewItem.setSelection(jsonViewVisible);

    ShortcutUtils.setMenuAccelerator(refreshDocumentItem, ActionId.MAIN_MENU_VIEW_REFRESH_DOCUMENT);

    // Refresh Document needs both a refreshable selection and a document id; for example
    // canRefreshDocument true with hasDocumentId false leaves it disabled.
    if (selectionState != null) {
      refreshDocumentItem.setEnabled(selectionState.canRefreshDocument() && documentIdExistence);
    } else {
      refreshDocumentItem.setEnabled(false);
    }

    updateStepItems(selectionState);

    // The null check covers the case where the feature flag made createGlobalToolbarItem return
    // null. The label names the opposite of the toolbar's current state.
    if (null != globalToolbarItem) {
      globalToolbarItem.setText(GlobalToolBar.isShown() ? "Hide Global Toolbar" : "Show Global Toolbar");
    }
  }

  /**
   * Re-applies the step accelerators, then enables each step item from its matching DocViewOptions
   * check. A null state, which is always the case with no documents view, disables all three
   * items.
   */
  private void updateStepItems(DocViewOptions selectionState) {
    ShortcutUtils.setMenuAccelerator(stepItems.getStepIntoColumnItem(), ActionId.MAIN_MENU_VIEW_STEP_INTO_COLUMN);
    ShortcutUtils.setMenuAccelerator(stepItems.getStepIntoCellItem(), ActionId.MAIN_MENU_VIEW_STEP_INTO_CELL);
    ShortcutUtils.setMenuAccelerator(stepItems.getStepOutItem(), ActionId.MAIN_MENU_VIEW_STEP_OUT);

    if (selectionState != null) {
      stepItems.getStepIntoColumnItem().setEnabled(selectionState.canStepIntoColumn());
    } else {
      stepItems.getStepIntoColumnItem().setEnabled(false);
    }

    if (selectionState != null) {
      stepItems.getStepIntoCellItem().setEnabled(selectionState.canStepIntoCell());
    } else {
      stepItems.getStepIntoCellItem().setEnabled(false);
    }

    if (selectionState != null) {
      stepItems.getStepOutItem().setEnabled(selectionState.canStepOut());
    } else {
      stepItems.getStepOutItem().setEnabled(false);
    }
  }

  /**
   * Next and Previous call the supplier twice per click, once for the focus control and once for
   * the connection selection, and pass both to traverseIfNeeded with the matching page traversal
   * code.
   */
  private void createTabItems(Menu menu) {
    this.nextTabItem = createNextTabItem(menu, () -> traverseIfNeeded(((ConnectionPicker) documentSupplier.get()).getFocusControl(),
            ((ConnectionPicker) documentSupplier.get()).getConnectionSelection(), SWT.TRAVERSE_PAGE_NEXT));

    this.previousTabItem = createPreviousTabItem(menu, () -> traverseIfNeeded(((ConnectionPicker) documentSupplier.get()).getFocusControl(),
            ((ConnectionPicker) documentSupplier.get()).getConnectionSelection(), SWT.TRAVERSE_PAGE_PREVIOUS));
    this.closeTabItem = createCloseTabItem(menu);
    this.closeTabNoPromptItem = createCloseTabNoPromptItem(menu);
  }

  /**
   * Gives a focused split container the first chance at the traversal. The tab folder selection
   * traverses only when that container is disposed, is not a SplitContainer, or declines. For
   * example, Next Tab with focus in a SplitContainer whose traverseNext returns false ends in
   * selection.traverse(SWT.TRAVERSE_PAGE_NEXT).
   */
  private void traverseIfNeeded(Control focusControl, ViewTabFolder selection, int traversal) {
    if (!SwtUtils.isDisposed(focusControl)) {
      if (focusControl instanceof SplitContainer) {
        if (isSplitActive(focusControl, traversal)) {
          return;
        }
      }
    }
    if (SwtUtils.isDisposed(selection)) {
      return;
    }
    selection.traverse(traversal);
  }

  /**
   * Returns true when the split container handled the move, which stops traverseIfNeeded.
   */
  private boolean isSplitActive(Control focusControl, int traversal) {
    if (traversal == SWT.TRAVERSE_PAGE_PREVIOUS) {
      return ((SplitContainer) focusControl).traversePrevious();
    } else if (traversal == SWT.TRAVERSE_PAGE_NEXT) {
      return ((SplitContainer) focusControl).traverseNext();
    }
    // Any code other than a page traversal is never handled by the split, so it falls through to
    // the tab selection.
    return false;
  }

  /**
   * Creates the three check items with their shortcuts; addViewModeListeners attaches their
   * selection handlers separately.
   */
  private void createViewModeItems(Menu menu) {
    this.treeViewItem = MenuItemFactory.createCheckItem(menu, "&Tree View",
            ActionId.MAIN_MENU_VIEW_ENABLE_TREE_VIEW, shortcutTable);

    this.tableViewItem = MenuItemFactory.createCheckItem(menu, "Ta&ble View",
            ActionId.MAIN_MENU_VIEW_ENABLE_TABLE_VIEW, shortcutTable);

    this.jsonViewItem = MenuItemFactory.createCheckItem(menu, "&JSON View",
            ActionId.MAIN_MENU_VIEW_ENABLE_JSON_VIEW, shortcutTable);
  }

  /**
   * Each step action re-resolves the documents view when clicked and does nothing if none exists.
   * Step Into Column calls disableTreeFilter, Step Into Cell calls enableTreeFilter and Step Out
   * calls restoreDefaultView.
   */
  @NotNull
  private StepMenuItems createStepItems(Menu parent) {
    ActionMenuItem stepIntoItem = MenuItemFactory.createActionItem(parent, "&Step Into Column", () -> {
      AbstractDocumentsView view = appWindow.getDocumentsView((ConnectionPicker) documentSupplier.get());
      if (view != null) {
        view.disableTreeFilter();
      }
    }, SWT.NONE);

    ActionMenuItem stepIntoCellItem = MenuItemFactory.createActionItem(parent, "Step Into &Cell", () -> {
      AbstractDocumentsView view = appWindow.getDocumentsView((ConnectionPicker) documentSupplier.get());
      if (view != null) {
        view.enableTreeFilter();
      }
    }, SWT.NONE);

    ActionMenuItem stepOutItem = MenuItemFactory.createActionItem(parent, "Step &Out", () -> {
      AbstractDocumentsView view = appWindow.getDocumentsView((ConnectionPicker) documentSupplier.get());
      if (view != null) {
        view.restoreDefaultView();
      }
    }, SWT.NONE);

    return new StepMenuItems(stepIntoItem, stepIntoCellItem, stepOutItem);
  }

  /**
   * Starts disabled until setRefreshViewEnabled switches it on; clicks go to
   * ActiveViewRefreshListener.
   */
  protected ActionMenuItem createRefreshViewItem(Menu parent) {

    ActionMenuItem item = MenuItemFactory.createItem(parent, "&Refresh View");

    ShortcutUtils.bindAccelerator(item, ActionId.MAIN_MENU_VIEW_REFRESH_VIEW, shortcutTable);
    item.setEnabled(false);
    item.addSelectionListener(new ActiveViewRefreshListener(ViewMenuBuilder.this));
    return item;
  }

  /**
   * Returns null and adds nothing to the menu when the global toolbar is disabled by flag.
   * Otherwise the label starts as Show, and updateMenuState rewrites it.
   */
  protected ActionMenuItem createGlobalToolbarItem(Menu parent) {
    if (FeatureFlags2.getInstance().isGlobalToolbarDisabled()) {
      return null;
    }
    ActionMenuItem item = MenuItemFactory.createItem(parent, "Show Global Toolbar");
    ShortcutUtils.bindAccelerator(item, ActionId.MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR, shortcutTable);
    item.addSelectionListener(new GlobalToolbarToggleListener(ViewMenuBuilder.this));
    return item;
  }

  /**
   * Returns null unless SAVED_QUERIES_AND_HISTORY is enabled; once created, the item stays
   * disabled until setHistoryEnabled(true).
   */
  protected ActionMenuItem createHistoryItem(Menu parent) {
    if (!FeatureFlags2.isEnabled(Feature.SAVED_QUERIES_AND_HISTORY)) {
      return null;
    }
    ActionMenuItem item = MenuItemFactory.createItem(parent, "History Manager...");
    item.setEnabled(false);
    item.addSelectionListener(new HistoryManagerListener(ViewMenuBuilder.this));
    return item;
  }

  /**
   * Close Tab passes true to ViewTabCloseListener, while the no-prompt variant uses
   * CloseTabNoPromptListener. Both start disabled until a tab setter enables them.
   */
  protected ActionMenuItem createCloseTabItem(Menu parent) {
    ActionMenuItem item = MenuItemFactory.createItem(parent, "C&lose Tab");
    ShortcutUtils.bindAccelerator(item, ActionId.MAIN_MENU_VIEW_CLOSE_TAB, shortcutTable);
    item.setEnabled(false);
    item.addSelectionListener(new ViewTabCloseListener(ViewMenuBuilder.this, true));
    return item;
  }

  protected ActionMenuItem createCloseTabNoPromptItem(Menu parent) {
    ActionMenuItem item = MenuItemFactory.createItem(parent, "C&lose Tab (No Pro&mpt)");
    ShortcutUtils.bindAccelerator(item, ActionId.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT, shortcutTable);
    item.setEnabled(false);
    item.addSelectionListener(new CloseTabNoPromptListener(ViewMenuBuilder.this));
    return item;
  }

  /**
   * Next and Previous start disabled and are enabled together with the close items by
   * setSplitItemsEnabled or setTabItemsEnabledNoSplit.
   */
  protected ActionMenuItem createNextTabItem(Menu parent, Runnable runnable) {
    ActionMenuItem item = MenuItemFactory.createActionItem(parent, "Ne&xt Tab", runnable, SWT.PUSH);
    item.setEnabled(false);
    ShortcutUtils.bindAccelerator(item, ActionId.MAIN_MENU_VIEW_NEXT_TAB, shortcutTable);
    return item;
  }

  protected ActionMenuItem createPreviousTabItem(Menu parent, Runnable runnable) {
    ActionMenuItem item = MenuItemFactory.createActionItem(parent, "&Previous Tab", runnable, SWT.PUSH);
    item.setEnabled(false);
    ShortcutUtils.bindAccelerator(item, ActionId.MAIN_MENU_VIEW_PREVIOUS_TAB, shortcutTable);
    return item;
  }

  // listeners

  protected void addViewModeListeners(ActionMenuItem treeViewItem, ActionMenuItem tableViewItem, ActionMenuItem jsonViewItem) {
    // Each check item passes its own view type plus the check state all three items should take,
    // so exactly one ends up checked when the view supports the type.
    treeViewItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
      setViewMode(true, false, false, ViewType.TREE);
    }));

    tableViewItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
      setViewMode(false, true, false, ViewType.TABLE);
    }));

    jsonViewItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
      setViewMode(false, false, true, ViewType.JSON);
    }));
  }

  /**
   * The view is always told about the chosen type first, and the check marks are rewritten only
   * when the view supports that type. For example, JSON View on a view whose supportsJsonView is
   * false still calls onViewTypeSelected(JSON) but leaves the marks untouched, and with no view
   * nothing happens.
   */
  private void setViewMode(boolean treeMenuSelection, boolean tableMenuSelection, boolean jsonMenuSelection, ViewType viewType) {
    AbstractDocumentsView view = appWindow.getDocumentsView((ConnectionPicker) documentSupplier.get());
    if (view != null) {
      view.onViewTypeSelected(viewType);

      if (isViewModeSupported(view, viewType)) {
        treeViewItem.setSelection(treeMenuSelection);
        tableViewItem.setSelection(tableMenuSelection);
        jsonViewItem.setSelection(jsonMenuSelection);
      }
    }
  }

  /**
   * Maps each ViewType to its support check; any other type counts as unsupported.
   */
  private boolean isViewModeSupported(AbstractDocumentsView view, ViewType viewType) {

    if (viewType.equals(ViewType.JSON)) {
      return view.supportsJsonView();
    }

    if (viewType.equals(ViewType.TABLE)) {
      return view.supportsTableView();
    }

    if (viewType.equals(ViewType.TREE)) {
      return view.supportsTreeView();
    }
    return false;
  }


  // state

  public void setViewModeItemsEnabled(boolean viewModeItemsEnabled) {
    // Enables or disables the three view-mode items together; updateMenuState passes whether a
    // documents view exists.
    SwtUtils.setEnabled(this.treeViewItem, viewModeItemsEnabled);
    SwtUtils.setEnabled(this.tableViewItem, viewModeItemsEnabled);
    SwtUtils.setEnabled(this.jsonViewItem, viewModeItemsEnabled);
  }

  /**
   * Enables Refresh View, which starts disabled.
   */
  public void setRefreshViewEnabled(boolean enabled) {
    SwtUtils.setEnabled(this.refreshViewItem, enabled);
  }

  /**
   * Separates tab navigation from splitting: the first flag drives Close, Close No Prompt,
   * Previous and Next, and the second drives both split items. For example (true, false) allows
   * tab navigation but no split.
   */
  public void setSplitItemsEnabled(boolean splitItemsEnabled, boolean splitEnabled) {
    SwtUtils.setEnabled(this.closeTabItem, splitItemsEnabled);
    SwtUtils.setEnabled(this.closeTabNoPromptItem, splitItemsEnabled);
    SwtUtils.setEnabled(this.previousTabItem, splitItemsEnabled);
    SwtUtils.setEnabled(this.nextTabItem, splitItemsEnabled);
    SwtUtils.setEnabled(this.splitHorizontalItem, splitEnabled);
    SwtUtils.setEnabled(this.splitVerticalItem, splitEnabled);
  }

  /**
   * Behaves like setSplitItemsEnabled(flag, false): the tab items follow the flag and both split
   * items are always disabled.
   */
  public void setTabItemsEnabledNoSplit(boolean tabItemsEnabledNoSplit) {
    SwtUtils.setEnabled(this.closeTabItem, tabItemsEnabledNoSplit);
    SwtUtils.setEnabled(this.closeTabNoPromptItem, tabItemsEnabledNoSplit);
    SwtUtils.setEnabled(this.previousTabItem, tabItemsEnabledNoSplit);
    SwtUtils.setEnabled(this.nextTabItem, tabItemsEnabledNoSplit);
    SwtUtils.setEnabled(this.splitHorizontalItem, false);
    SwtUtils.setEnabled(this.splitVerticalItem, false);
  }

  /**
   * Controls the History Manager item, which createHistoryItem leaves disabled.
   */
  public void setHistoryEnabled(boolean historyEnabled) {
    SwtUtils.setEnabled(this.historyManagerItem, historyEnabled);
  }
}
