package t3.utils.explain.ui;

import t3.utils.tui.element.TooltipTextView;

/**
 * Holds the plain text rendering of an explain plan.
 */
public class TextView extends TooltipTextView {

    /**
     * Stays null until something renders into the view.
     */
    private String text = null;
    
    public TextView() {
        // There is no parent Composite; this view only collects text.
        super(null);
    }

    public String getText() { 
        return text;
    }
    
    @Override
    public void setText(String text) {
        this.text = text;
    }
}
