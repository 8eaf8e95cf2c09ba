/*
 * Fills the code and pipeline tabs lazily: when one of them is selected and its up-to-date flag is
 * false, the controller rebuilds it. Each selection of the code tab is also logged to telemetry
 * with the current window context, even when no rebuild is needed.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import t3.utils.explain.ui.TabType;
import t3.utils.telemetry.AiHelperTelemetry;

class AggregationTabSelectionListener extends SelectionAdapter {

    final AggregationController controller;

    AggregationTabSelectionListener(AggregationController controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Tab items are compared by identity with the item that the event carries.
        if (controller.codeTabItem == e.item) {
            if (!controller.codeTabUpToDate) {
                controller.refreshCodeTab();
            }
            AiHelperTelemetry.INSTANCE.logOpenedQueryCodeTab(TabType.AGGREGATION_TAB.getTabName(), AppWindow.getInstance().getCurrentContext());
        } else if (controller.pipelineTabItem == e.item && !controller.pipelineTabUpToDate) {
            controller.refreshPipelineTab();
        }
    }
}
