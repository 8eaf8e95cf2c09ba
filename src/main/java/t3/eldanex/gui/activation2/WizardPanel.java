/*
 * A bare SWT Composite subclass that only passes the parent and style through.
 */
package t3.eldanex.gui.activation2;

import org.eclipse.swt.widgets.Composite;

public class WizardPanel extends Composite {
    public WizardPanel(Composite parent, int style) {
        super(parent, style);
    }
}
