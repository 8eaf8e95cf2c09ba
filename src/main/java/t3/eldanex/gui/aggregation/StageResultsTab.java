/*
 * Provides one side, input or output, of an AggregationStagePanel. It builds on OutputPanel: it
 * supplies the placeholder text and the stage, adds shortcuts for showing the stage's input and
 * output, and draws a border that mirrors the collapsed bar for its side. A refresh here also
 * tells the owner which side now has focus.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.widgets.Composite;

import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutTable;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.tabs.DocWriter;

class StageResultsTab extends OutputPanel {

    final String label;
    final int index;
    final AggregationStagePanel owner;

    StageResultsTab(AggregationStagePanel ownerPane,
                           Composite parent,
                           AggregationController controller,
                           StageEntry stageEntry,
                           int initialToggleMode,
                           Runnable runAction,
                           Runnable collapseAction,
                           DocWriter docWriter,
                           final String label,
                           final int index) {
        super(parent, controller, stageEntry, initialToggleMode, runAction, collapseAction, docWriter);
        owner = ownerPane;
        this.label = label;
        this.index = index;
        // The placeholder shown while the panel was built had no label yet.
        showPlaceholder(controller.getConnection());
    }

    @Override
    protected String getPlaceholderText() {
        // The label given at construction is used as the placeholder text; the stage panel passes
        // its run hint here.
        return label;
    }

    @Override
    protected StageEntry getStage() {
        // Returns the inherited stage field.
        return stage;
    }

    @Override
    protected void onItemChanged(ShortcutTable shortcutTable) {
        super.onItemChanged(shortcutTable);
        // These two shortcuts are added on top of the inherited ones, and they act on the stage's
        // current index.
        shortcutTable.builderForShortcut(ActionId.AGGREGATION_SHOW_INPUT_TO_STAGE).setAction(() ->
                host.showStageInput(stage.getIndex())
        );
        shortcutTable.builderForShortcut(ActionId.AGGREGATION_SHOW_OUTPUT_FROM_STAGE).setAction(() ->
                host.showStageOutput(stage.getIndex())
        );
    }

    @Override
    protected void refresh() {
        super.refresh();
        // Setting the owner's focusedIndex makes the owner's refresh, isExecuted, hasResults and
        // getDocsView use this side.
        owner.focusedIndex = index;
    }

    @Override
    protected void applyLayout() {
        // Index 0 is the input side. Its margins and borders match the input collapsed bar in
        // AggregationStagePanel, and the output side uses the mirrored values.
        if (index == 0) {
            setLayout(GridLayoutBuilder.compactLayout()
                    .extendedMargins(0,1, 1,0)
                    .build()
            );
            addPaintListener(event ->
                    SwtUtils.drawBorders(event.gc, this, true, false, false, true)
            );
        } else {
            setLayout(GridLayoutBuilder.compactLayout()
                    .extendedMargins(1,0, 1,0)
                    .build()
            );
            addPaintListener(event ->
                    SwtUtils.drawBorders(event.gc, this, true, false, true, false)
            );
        }
    }


}
