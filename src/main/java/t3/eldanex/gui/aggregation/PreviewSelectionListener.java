/*
 * On selection, commits the stage name in the owning preview and then recreates its stage label,
 * in that order.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PreviewSelectionListener extends SelectionAdapter {
    final PipelinePreview owner;

    PreviewSelectionListener(PipelinePreview owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.commitStageName();
        owner.createStageLabel();
    }
}
