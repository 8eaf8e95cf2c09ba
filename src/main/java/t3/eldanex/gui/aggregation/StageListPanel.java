/*
 * Builds the pipeline panel: a scrollable tool row with a bold "Pipeline" title and buttons to
 * add, delete, duplicate and move stages, above a stack area that shows either the stage table or
 * a results area created by AggregationController. The table is a single-column
 * CheckboxTableViewer. Ticking a row enables or disables its stage, selecting a row is passed to
 * selectStage, and rows are reordered by dragging their index as text. Keyboard shortcuts live in
 * a ShortcutTable used by onKeyPressed and the traverse listener. Listener classes in the package
 * reach back through aggregationTab, addItem and dragging.
 */
package t3.eldanex.gui.aggregation;

import java.util.function.Consumer;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutTable;
import t3.utils.keys.ShortcutUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;

public class StageListPanel extends Composite {

    /**
     * Controller that carries out the stage operations started from this panel; listener classes
     * in the package reach it through stagePanel.aggregationTab.
     */
    final AggregationController aggregationTab;

    /**
     * Assigned at the end of the constructor, after the traverse listener that reads it has been
     * attached; that listener reads the field only when a traverse event fires.
     */
    private final ShortcutTable shortcutTable;

    /**
     * Viewer over the stage table; its rows carry StageEntry elements, which getSelectedStage
     * reads back.
     */
    protected CheckboxTableViewer stageViewer;

    /**
     * tableArea and resultsArea are the two children of stackArea, and stackLayout.topControl
     * chooses which one is visible; showStageTable and showResultsArea switch between them.
     */
    protected Composite tableArea;
    protected Composite resultsArea;
    protected StackLayout stackLayout;
    protected Composite stackArea;

    /**
     * The add button; AddStageDropdownListener reads its bounds to place the drop-down menu under
     * it.
     */
    protected ToolItem addItem;
    /**
     * These buttons are enabled or disabled by updateToolItemStates according to the selected
     * stage.
     */
    protected ToolItem duplicateItem;
    protected ToolItem moveUpItem;
    protected ToolItem moveDownItem;
    protected ToolItem deleteItem;

    public StageListPanel(Composite parent, AggregationController aggregationTab) {
        super(parent, SWT.NONE);
        this.aggregationTab = aggregationTab;

        setLayout(GridLayoutBuilder.swtDefaults()
                .margins(0, 0)
                .extendedMargins(0, 0, 0, 0)
                .spacing(0, 0)
                .numColumns(1)
                .build());

        // Must run before showStageTable, which needs the stackLayout, stackArea and tableArea
        // created here; the controller is also asked for the results area while this panel is
        // still being built.
        buildStageTable(this);
        // the stack shows nothing until one of its areas is on top: the stages first
        showStageTable();

        shortcutTable = createShortcuts();
    }

    /** Shows the results view panel */
    void showResultsArea() {
        // StackLayout shows only topControl, and setting that field alone does not re-lay the
        // stack, so layout(true) is needed for the switch to appear.
        stackLayout.topControl = resultsArea;
        stackArea.layout(true);
    }

    /** Shows the stage table viewer */
    void showStageTable() {
        stackLayout.topControl = tableArea;
        stackArea.layout(true);
    }

    /** Returns the currently selected stage from the stage list or null if nothing is selected */
    StageEntry getSelectedStage() {
        StageEntry stage = null;
        // Uses the first selected row only. Its data is the StageEntry that the viewer shows in
        // that row, and the result is null when nothing is selected.
        if (stageViewer.getTable().getSelection().length > 0) {
            stage = (StageEntry)stageViewer.getTable().getSelection()[0].getData();
        }
        return stage;
    }

    /** Builds the stage table giving the whole list of stages in the aggregation pipeline */
    private void buildStageTable(Composite parent) {
        // A bordered wrapper holds the tool row and the stack area, and grabs all free space in
        // the panel.
        Composite tableWrapper = new Composite(parent, SWT.BORDER);
        tableWrapper.setLayoutData(GridDataBuilder.fillDefaults()
                        .grab(true, true)
                        .build());
        tableWrapper.setLayout(GridLayoutBuilder.fillDefaults()
                        .margins(0, 0)
                        .build());

        buildToolbar(tableWrapper);

        stackArea = new Composite(tableWrapper, SWT.NONE);
        stackArea.setLayoutData(GridDataBuilder.fillDefaults()
                        .grab(true, true)
                        .build());
        stackLayout = new StackLayout();
        stackArea.setLayout(stackLayout);

        // the results area is created by the aggregation controller inside the stack
        resultsArea = aggregationTab.createResultsArea(stackArea);

        // Created after the results area; the stack shows whichever child is topControl, so
        // creation order does not decide which one is visible.
        tableArea = new Composite(stackArea, SWT.NONE);
        tableArea.setLayoutData(GridDataBuilder.fillDefaults()
                        .grab(true, true)
                        .build());

        Table table = (Table)ToolBarFactory.TABLE.create(tableArea);
        stageViewer = new CheckboxTableViewer(table);
        // The check state provider decides each row's tick, and the listener below sends user
        // ticks to setStageEnabled with the row's StageEntry and the new state.
        stageViewer.setCheckStateProvider(new StageCheckStateProvider(this));
        stageViewer.addCheckStateListener((event) -> {
            aggregationTab.setStageEnabled((StageEntry)event.getElement(), event.getChecked());
        });

        {
            // A single "Stages" column with weight 1 takes the whole table width.
            // TableColumnLayout has to be set on the table's own parent, tableArea, and it resizes
            // the column whenever that composite is resized.
            TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText("Stages");

            TableViewerColumn tvColumn = new TableViewerColumn(stageViewer, column);
            // DelegatingStyledCellLabelProvider wraps StageLabelProvider so that the viewer can
            // draw its styled text.
            tvColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new StageLabelProvider(this)));

            TableColumnLayout layout = new TableColumnLayout();
            layout.setColumnData(column, new ColumnWeightData(1));
            tableArea.setLayout(layout);
        }

        stageViewer.setContentProvider(new StageContentProvider(this));
        stageViewer.setInput(aggregationTab.stages.toArray());

        // pass the selected row on to the aggregation controller
        stageViewer.addSelectionChangedListener((event) -> {
            // getSelectionIndex returns -1 when the selection is cleared, and selectStage then
            // receives -1.
            int index = stageViewer.getTable().getSelectionIndex();
            aggregationTab.selectStage(index);
        });

        stageViewer.getTable().addFocusListener(new FocusRefreshListener(this));

        // Right-click menu of the table; StageMenuContext, which is given the panel and the menu,
        // is notified when the menu is shown or hidden.
        Menu menu = new Menu(stageViewer.getTable());
        stageViewer.getTable().setMenu(menu);
        menu.addMenuListener(new StageMenuContext(this, menu));

        // Key presses go to TableKeyListener. Setting doit to false on a traverse event stops SWT
        // from using a bound traversal key to move focus, so the key reaches the key listener
        // instead.
        stageViewer.getTable().addKeyListener(new TableKeyListener(this));
        stageViewer.getTable().addTraverseListener((e) -> {
            // swallow traversal for keys bound in the shortcut table
            if (e.doit && shortcutTable.hasBinding(e.keyCode, e.stateMask)) {
                e.doit = false;
            }
        });

        // The drag data is plain text holding the dragged row's table index, as set by
        // StageDragSource; only move operations are offered, for both dragging and dropping.
        Transfer[] types = new Transfer[] {TextTransfer.getInstance()};
        stageViewer.addDragSupport(DND.DROP_MOVE, types, createDragSource());
        stageViewer.addDropSupport(DND.DROP_MOVE, types, createDropTarget());
    }

    /** Builds the stage table toolbar */
    private void buildToolbar(Composite parent) {
        // H_SCROLL: the tool bar is wider than the panel at the opening size; the row scrolls to its end
        ScrolledComposite toolScroll = new ScrolledComposite(parent, SWT.H_SCROLL);
        toolScroll.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, false)
                .build());
        // Both expand flags let the row stretch to fill the viewport; setMinSize at the end gives
        // the content its natural width, and below that width the horizontal scroll bar appears.
        toolScroll.setExpandHorizontal(true);
        toolScroll.setExpandVertical(true);
        Composite toolRow = new Composite(toolScroll, SWT.NONE);
        toolScroll.setContent(toolRow);
        // Two columns: the title area and, beside it, the toolbar.
        toolRow.setLayout(GridLayoutBuilder.fillDefaults()
                .numColumns(2)
                .margins(8, 5)
                .build());

        toolRow.addPaintListener((e) -> {
            SwtUtils.drawBorders(e.gc, toolRow, false, true, false, false);
        });

        Composite labelArea = new Composite(toolRow, SWT.NONE);
        labelArea.setLayoutData(GridDataBuilder.fillDefaults()
                        .grab(false, false)
                        .build());
        labelArea.setLayout(GridLayoutBuilder.fillDefaults()
                        .margins(5, 5)
                        .build());

        Label titleLabel = new Label(labelArea, SWT.NONE);
        titleLabel.setText("Pipeline");
        titleLabel.setLayoutData(GridDataBuilder.swtDefaults()
                        .align(SWT.FILL, SWT.CENTER)
                        .grab(false, false)
                        .build());

        // Bold variant of the label's first font, with the same name and height; it is disposed
        // with the label because SWT fonts hold native resources.
        FontData[] fontData = titleLabel.getFont().getFontData();
        if (fontData.length > 0) {
            Font nowFont = new Font(Display.getDefault(), fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD);
            titleLabel.setFont(nowFont);
            titleLabel.addDisposeListener((e) -> {
                nowFont.dispose();
            });
        }

        ToolBar toolbar = (ToolBar)ToolBarFactory.TOOL_BAR.create(toolRow);
        toolbar.setLayoutData(GridDataBuilder.fillDefaults()
                        .align(SWT.BEGINNING, SWT.CENTER)
                        .build());
        SwtUtils.styleToolBar(toolbar);

        // the drop-down menu of the add button, shown by its selection listener
        Menu menu = new Menu(getShell(), SWT.POP_UP);
        // The menu belongs to the shell, not to this panel, so without this listener it would
        // outlive the panel until the shell is disposed.
        addDisposeListener((e) -> menu.dispose());
        SwtUtils.attachMenu(toolbar, menu);

        // a "Add New Stage" menu item
        ActionMenuItem addNewStageItem = new ActionMenuItem(menu, SWT.POP_UP);
        addNewStageItem.setText("&Add New Stage");
        addNewStageItem.addSelectionListener(new HostRefreshListener(this));

        // an "Add New Stage Before Selected Stage" menu item
        ActionMenuItem addBeforeStageItem = new ActionMenuItem(menu, SWT.POP_UP);
        addBeforeStageItem.setText("Add New Stage &Before Selected Stage");
        addBeforeStageItem.addSelectionListener(new AddStageBeforeListener(this));

        // an "Add New Stage After Selected Stage" menu item
        ActionMenuItem addAfterStageItem = new ActionMenuItem(menu, SWT.POP_UP);
        addAfterStageItem.setText("Add New Stage A&fter Selected Stage");
        addAfterStageItem.addSelectionListener(new InsertStageAfterListener(this));

        // set up the accelerator key for the add stage item whenever the menu is opened
        menu.addMenuListener(MenuListener.menuShownAdapter((e) -> {
            ShortcutUtils.setMenuAccelerator(addNewStageItem, ActionId.AGGREGATION_ADD_NEW_STAGE);
        }));

        // button for adding a new stage to the pipeline
        {
            // DROP_DOWN makes SWT report clicks on the arrow with detail ARROW, which
            // AddStageDropdownListener uses to open the menu instead of adding a stage directly.
            addItem = new ToolItem(toolbar, SWT.DROP_DOWN);
            addItem.setImage(IconFactory.getImage(IconName.Add));
            addItem.setText("Add stage");
            addItem.setToolTipText("Add a new stage to the pipeline");
            addItem.addSelectionListener(new AddStageDropdownListener(this, toolbar, menu));

            menu.addMenuListener(new StageMenuAdapter(this, addBeforeStageItem, addAfterStageItem));
        }

        SwtUtils.addSpacer(toolbar, 4);

        // button for deleting an existing stage from the pipeline
        deleteItem = new ToolItem(toolbar, SWT.PUSH);
        deleteItem.setImage(IconFactory.getImage(IconName.Delete));
        deleteItem.setToolTipText("Delete the selected stage from the pipeline");
        deleteItem.addSelectionListener(new DeleteStageListener(this));

        duplicateItem = new ToolItem(toolbar, SWT.PUSH);
        duplicateItem.setImage(IconFactory.getImage(IconName.Duplicate));
        duplicateItem.setToolTipText("Duplicate the selected stage");
        duplicateItem.addSelectionListener(new DuplicateSelectedStageAdapter(this));

        moveUpItem = new ToolItem(toolbar, SWT.PUSH);
        moveUpItem.setImage(IconFactory.getImage(IconName.MoveUp));
        ShortcutUtils.setToolTip(moveUpItem, "Move the selected stage up to earlier in the pipeline",
                ActionId.AGGREGATION_MOVE_STAGE_UP);
        moveUpItem.addSelectionListener(new MoveStageUpListener(this));

        moveDownItem = new ToolItem(toolbar, SWT.PUSH);
        moveDownItem.setImage(IconFactory.getImage(IconName.MoveDown));
        ShortcutUtils.setToolTip(moveDownItem, "Move the selected stage down to later in the pipeline",
                ActionId.AGGREGATION_MOVE_STAGE_DOWN);
        moveDownItem.addSelectionListener(new SelectedItemListener(this));
        // Measured after every item has been added, so the minimum size covers the finished row.
        toolScroll.setMinSize(toolRow.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }


    /** Set the context state of tool buttons */
    public void updateToolItemStates() {
        // Stage numbers start at 1 here. With three rows, stage 1 can only move down, stage 3 can
        // only move up, and stage 2 can move either way. With no selection all four buttons are
        // disabled, while the add button is left as it is.
        StageEntry stage = getSelectedStage();
        moveUpItem.setEnabled(stage != null && stage.stageNum != 1);
        moveDownItem.setEnabled(stage != null && stage.stageNum < stageViewer.getTable().getItemCount());
        duplicateItem.setEnabled(stage != null);
        deleteItem.setEnabled(stage != null);
    }

    void onKeyPressed(KeyEvent event) {
        // dispatch runs the action bound to the key and modifiers and reports whether a binding
        // existed; doit is then cleared so the key is not handled any further.
        if (event.doit && shortcutTable.dispatch(event.keyCode, event.stateMask)) {
            event.doit = false;
        }
    }

    /**
     * Calls consumer with the selected StageEntry, or does nothing when no row is selected.
     */
    private void runWithSelectedStage(Consumer consumer) {
        StageEntry stage = getSelectedStage();
        if (stage != null) {
            consumer.accept(stage);
        }
    }

    private ShortcutTable createShortcuts() {
        // Every shortcut except run pipeline and add new stage acts on the selected stage and does
        // nothing when no stage is selected.
        ShortcutTable shortcuts = new ShortcutTable();

        shortcuts.builderForShortcut(ActionId.GENERAL_REMOVE_ITEM)
                .setAction(() -> {
                    runWithSelectedStage(((Consumer<StageEntry>) (stage) -> {
                        // Removal also needs canRemoveStages to be true; otherwise the shortcut
                        // does nothing.
                        if (aggregationTab.canRemoveStages()) {
                            aggregationTab.removeStage(stage);
                        }
                    }));
                });

        shortcuts.builderForShortcut(ActionId.AGGREGATION_RUN_PIPELINE)
                .setAction(() -> {
                    aggregationTab.runPipeline();
                });

        shortcuts.builderForShortcut(ActionId.AGGREGATION_SHOW_INPUT_TO_STAGE)
                .setAction(() -> {
                    runWithSelectedStage((Consumer<StageEntry>)(stage -> {
                        aggregationTab.showStageInput(stage.getIndex());
                    }));
                });

        shortcuts.builderForShortcut(ActionId.AGGREGATION_SHOW_OUTPUT_FROM_STAGE)
                .setAction(() -> {
                    runWithSelectedStage((Consumer<StageEntry>)(stage -> {
                        aggregationTab.showStageOutput(stage.getIndex());
                    }));
                });

        shortcuts.builderForShortcut(ActionId.AGGREGATION_ADD_NEW_STAGE)
                .setAction(() -> {
                    aggregationTab.addNewStage(true);
                });

        shortcuts.builderForShortcut(ActionId.AGGREGATION_MOVE_STAGE_DOWN)
                .setAction(() -> {
                    runWithSelectedStage((Consumer<StageEntry>)(stage -> {
                        aggregationTab.moveStageDown(stage);
                    }));
                });

        shortcuts.builderForShortcut(ActionId.AGGREGATION_MOVE_STAGE_UP)
                .setAction(() -> {
                    runWithSelectedStage((Consumer<StageEntry>)(stage -> {
                        aggregationTab.moveStageUp(stage);
                    }));
                });

        return shortcuts;
    }

    /**
     * True from a drag start in StageDragSource until dragFinished, which SWT also calls for drags
     * that end without a drop; it is reset only there.
     */
    boolean dragging = false;

    private DragSourceListener createDragSource() {
        Table table = stageViewer.getTable();
        return new StageDragSource(this, table);
    }

    private DropTargetListener createDropTarget() {
        ViewerDropAdapter adapter = new StageDropAdapter(this, stageViewer);
        // Tree-style auto-expand is turned off, and so is the viewer's drop feedback, so no before
        // or after marks are drawn while hovering over rows during a drag.
        adapter.setExpandEnabled(false);
        adapter.setFeedbackEnabled(false);
        return adapter;
    }
}
