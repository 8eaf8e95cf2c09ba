/*
 * When the menu item is selected, flips the stage's enabled flag through the host of the menu
 * context's panel.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StageEnabledToggleListener extends SelectionAdapter {

    final StageEntry stage;
    final StageMenuContext menuContext;

    StageEnabledToggleListener(StageMenuContext menuContext1, StageEntry stageEntry) {
        menuContext = menuContext1;
        stage = stageEntry;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // A menu opened with no stage does nothing.
        if (stage != null) {
            // The new value is the opposite of the stage's flag at the moment of the click, so
            // every selection toggles it.
            menuContext.panel.host.setStageEnabled(stage, !stage.isEnabled());
        }
    }
}
