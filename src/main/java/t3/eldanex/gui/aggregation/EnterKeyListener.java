/*
 * When the Return key is pressed in the preview, the typed stage name is committed first and the
 * stage label is then created from it.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class EnterKeyListener extends KeyAdapter {

    final PipelinePreview actions;

    EnterKeyListener(PipelinePreview actionsPanel) {
        actions = actionsPanel;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Only the main Return key (SWT.CR) is handled here; the keypad Enter key has a different
        // key code.
        if (e.keyCode == '\r') {
            actions.commitStageName();
            actions.createStageLabel();
        }
    }
}
