package t3.utils.explain.ui;

import org.eclipse.swt.widgets.Composite;

/**
 * Models a widget inside a parent {@link Composite} that shows a plan.
 */
public abstract class PlanWidget extends PlanHolder {

    private final Composite parent;
    
    public PlanWidget(Composite parent) {
        // The parent may be null for text-only widgets.
        this.parent = parent;
    }

    public Composite getParent() {
        return parent;
    }
    
    /**
     * Dispose any resources held by the panel.
     * 
     * <p>This is triggered when the widget's parent is disposed.
     */
    public abstract void dispose();

}
