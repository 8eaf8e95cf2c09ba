/*
 * Element factory for text-only output: the tooltip widget and the plan widget it creates are both
 * new TextView instances, which store text rather than draw it.
 */
package t3.utils.explain.ui;

import org.eclipse.swt.widgets.Composite;

/**
 * {@link t3.utils.tui.element.ElementFactory} producing {@link TextView}.
 */
public class TextViewFactory extends t3.utils.tui.element.ElementFactory {

	public TextViewFactory(PlanPresenter pp) {
        super(pp);
	}

	/**
	 * The parent is ignored, so null works, as in text-only rendering.
	 */
	public TextView createTextPanel(Composite parent) {
        return new TextView();
    }

	@Override
	public t3.utils.tui.element.TooltipTextView createTooltipWidget(Composite parent) {
		return createTextPanel(parent);
	}
	
    @Override
    public PlanWidget createWidget(Composite parent) {
        return createTextPanel(parent);
    }

}
