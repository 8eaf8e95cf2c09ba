/*
 * Groups a composite, a label and a toolbar in final fields that the constructor sets once.
 */
package t3.utils.connman.ai;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;

class WidgetHolder {

    final Composite composite;
    final Label label;
    final ToolBar toolBar;

    WidgetHolder(Composite composite, Label label, ToolBar toolBar) {
        this.composite = composite;
        this.label = label;
        this.toolBar = toolBar;
    }
}
