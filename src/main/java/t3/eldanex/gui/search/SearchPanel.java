/*
 * Composite subclass that adds no behaviour to the SWT Composite it extends.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.widgets.Composite;

public class SearchPanel extends Composite {

    public SearchPanel(Composite parent, int style) {
        super(parent, style);
    }
}
