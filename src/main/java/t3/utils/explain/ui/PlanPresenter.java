package t3.utils.explain.ui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.explain.ExecutionPlan;

/**
 * Displays an {@link ExecutionPlan} in a widget or as text.
 */
public class PlanPresenter {

    private final ViewFactory factory;
    private PlanWidget widget;
    private ExecutionPlan plan = null;
    private StageSequence stages = null;
    private Canvas planView = null;
    private StageVisitor visitor = null;

    // Text-only presenter used for rendering to a string.
    public PlanPresenter() {
        this.factory = new TextViewFactory(this);
        // With a null parent, the factory must return a widget that needs no SWT parent;
        // renderText casts this widget to TextView.
        this.widget = this.factory.createWidget(null);
    }

    /**
     * <p>Constructs a new PlanPresenter
     * @param parent
     */
    public PlanPresenter(Composite parent) {
        factory = ViewFactory.create(this);
        widget = factory.createWidget(parent);
        // The widget is disposed together with its parent, so it must not be reused after the
        // parent is gone.
        parent.addDisposeListener(event -> widget.dispose());
    }

    
    public ViewFactory getFactory() {
        return factory;
    }
    
    public ExecutionPlan getPlan() {
        return plan;
    }
    
    /**
     * Get the widget housing the visual representation of the plan.
     * 
     * @return the widget for the panel.
     */
    public PlanWidget getWidget() {
        return widget;
    }
    
    /**
     * Get the {@link StageSequence} representing the transformation of the explain plan.
     */
    public StageSequence getStages() {
        return stages;
    }
    
    /**
     * Get the {@link Canvas} containing the drawing of the plan.
     */
    public Canvas getPlanView() {
        return planView;
    }
    
    /**
     * Get the {@link StageVisitor} used to transform the explain plan.
     */
    public StageVisitor getVisitor() {
        return visitor;
    }
    
    /**
     * Displays the given explain plan in the presenter.
     * 
     * @param plan
     */
    public void show(ExecutionPlan plan) {
        this.plan = plan;
        this.stages = this.factory.createStages();
        this.visitor = this.factory.createVisitor();
        // The visitor fills the new sequence before the redraw, because redraw paints whatever the
        // sequence holds at that point.
        this.visitor.visit(this.stages);
        redraw();
    }

    private String renderText(Cell stage) {
        // This replaces the stage sequence of this presenter; it is used only on the throwaway
        // instance from renderToText.
        this.stages = this.factory.createStages();
        this.stages.addStage(stage);
        redraw();
        // The text is read back from the widget after painting, so the canvas from the factory
        // must write into that same TextView.
        return ((TextView) widget).getText();
    }

    /** Rendering call */
    public void redraw() {
        // A new canvas is created on every redraw, and stages must be set first or this throws
        // NullPointerException.
        this.planView = this.factory.createPlanView();
        this.stages.paint(this.planView);
    }

    /**
    * Render the stage as a CLI output string. 
    *
    * @param stage the stage to render
    * @return the output
    */
    public static String renderToText(Cell stage) {
        // Uses a fresh text-only presenter per call, so no state is shared between renders.
        return new PlanPresenter().renderText(stage);
    }
}
