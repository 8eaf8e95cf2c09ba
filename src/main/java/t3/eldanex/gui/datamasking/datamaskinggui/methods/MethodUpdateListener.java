/*
 * Turns each selection event on its widget into a METHOD_UPDATE event on the owning
 * MaskingTabPanel's controller, with a null second argument. FixedStringEditor and
 * RandomnessFactorEditor fire the same event type on edits.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.methods;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTabEventType;

class MethodUpdateListener extends SelectionAdapter {
    MethodUpdateListener(MaskingTabPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        owner.controller.fire(MaskingTabEventType.METHOD_UPDATE, null);
    }

    final MaskingTabPanel owner;
}
