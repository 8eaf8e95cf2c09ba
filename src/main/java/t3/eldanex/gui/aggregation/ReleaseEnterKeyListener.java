/*
 * When the Return key is released in the pane, the input is committed and then finished, in that
 * order.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class ReleaseEnterKeyListener extends KeyAdapter {

    final AggregationPane pane;

    ReleaseEnterKeyListener(AggregationPane pane) {
        this.pane = pane;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // This acts on the key release, not the press, so the action runs once per Return stroke.
        if (e.keyCode == '\r') {
            pane.commitInput();
            pane.finishInput();
        }
    }
}
