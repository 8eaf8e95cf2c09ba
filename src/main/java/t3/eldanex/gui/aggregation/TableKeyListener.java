/*
 * Key listener that passes each key press to the stage list panel's handler and then moves focus
 * back to the stage viewer's table.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class TableKeyListener extends KeyAdapter {
    final StageListPanel owner;

    TableKeyListener(StageListPanel rowListPanel) {
        owner = rowListPanel;
    }

    @Override
    public void keyPressed(KeyEvent keyEvent) {
        owner.onKeyPressed(keyEvent);
        owner.stageViewer.getTable().setFocus();
    }
}
