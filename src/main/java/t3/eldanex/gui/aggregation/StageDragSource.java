/*
 * Lets the selected row of the stage table be dragged. The drag carries the row's table index as
 * text, and the panel's dragging flag stays true from a started drag until it finishes.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.widgets.Table;

class StageDragSource extends DragSourceAdapter {
    final Table table;
    final StageListPanel stagePanel;

    StageDragSource(StageListPanel stagePanel, Table table) {
        this.stagePanel = stagePanel;
        this.table = table;
    }

    @Override
    public void dragStart(DragSourceEvent e) {

        // indexOf returns -1 when the item is not in the table, and doit=false then cancels the
        // drag.
        Integer selection = Integer.valueOf(table.indexOf(table.getSelection()[0]));
        if (selection == -1) {
            e.doit = false;
        } else {
            stagePanel.dragging = true;
            table.setFocus();
        }
    }

    @Override
    public void dragSetData(DragSourceEvent e) {
        int index = Integer.valueOf(table.indexOf(table.getSelection()[0]));
        // For the row at index 2, the data is the string "2".
        e.data = Integer.valueOf(index).toString();
    }

    @Override
    public void dragFinished(DragSourceEvent e) {
        stagePanel.dragging = false;
    }
}
