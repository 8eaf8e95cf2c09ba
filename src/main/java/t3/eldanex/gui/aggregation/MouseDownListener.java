/*
 * Mouse listener that, on any button press, restores the owning stage panel's split and then
 * activates that panel.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class MouseDownListener extends MouseAdapter {
    final AggregationStagePanel owner;

    MouseDownListener( AggregationStagePanel entryPanel ) {
        owner = entryPanel;
    }

    public void mouseDown(MouseEvent mouseEvent) {
        owner.restoreSplit();
        owner.activate();
    }
}
