/*
 * On each resize, lays the tab out again and saves the sash weights under the tab's weights key.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

import t3.eldanex.mongodb.ui.panels.InfoBarBase;

class ResizeListener extends ControlAdapter {

    final BaseTab tab;

    ResizeListener(BaseTab dpf) {

        this.tab = dpf;
    }

    public void controlResized(ControlEvent evt) {

        tab.relayout();

        // Weights are read only while the sash is not disposed, because reading a disposed SWT
        // widget throws.
        if (!tab.sash.isDisposed()) {
            InfoBarBase.storeWeights(tab.weightsKey, 
                                 tab.sash.getWeights());
        }
    }
}
