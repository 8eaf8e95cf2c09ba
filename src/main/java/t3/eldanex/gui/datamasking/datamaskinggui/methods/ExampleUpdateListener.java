/*
 * Turns each selection event on its widget into an EXAMPLE_UPDATE event fired on the owning
 * ExampleEditor's controller, with null as the second argument, so the event carries nothing else.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.methods;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTabEventType;

class ExampleUpdateListener extends SelectionAdapter {

    ExampleUpdateListener(ExampleEditor exampleEditor) {
        this.owner = exampleEditor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.controller.fire(MaskingTabEventType.EXAMPLE_UPDATE, null);
    }

    final ExampleEditor owner;
}
