/*
 * Creates the text-rendering elements and window parts for a plan presenter. Each one is built,
 * given its parent cell where it takes one, passed through the inherited attach and cast back to
 * its concrete type. The typed new methods serve ElementBuilder's defaults, and the base-class
 * overrides route ViewFactory's abstract view requests to them, so both paths yield the same
 * element types. Each cast requires attach to return an object of the requested type.
 */
package t3.utils.tui.element;

import org.eclipse.swt.widgets.Composite;

import t3.utils.explain.ui.Canvas;
import t3.utils.explain.ui.Cell;
import t3.utils.explain.ui.PlanPresenter;
import t3.utils.explain.ui.PlanWidget;
import t3.utils.explain.ui.StageSequence;
import t3.utils.explain.ui.StageVisitor;
import t3.utils.explain.ui.ViewFactory;
import t3.utils.tree.node.AnnotatedNode;
import t3.utils.tree.node.BoxNode;
import t3.utils.tree.node.CountNode;
import t3.utils.tree.node.StageNode;
import t3.utils.tree.node.DurationNode;
import t3.utils.tree.node.InfoNode;
import t3.utils.tree.node.ResultNode;
import t3.utils.tree.node.SpacerNode;
import t3.utils.tree.node.TextNode;
import t3.utils.explain.ui.text.element.ArrowNode;
import t3.utils.explain.ui.text.element.ByteLabel;
import t3.utils.explain.ui.text.element.CountLabel;
import t3.utils.explain.ui.text.element.DurationLabel;
import t3.utils.explain.ui.text.element.ObjectHeader;
import t3.utils.explain.ui.text.element.PlanContainer;
import t3.utils.explain.ui.text.element.StageElement;
import t3.utils.explain.ui.text.element.TotalTimeNode;
import t3.utils.explain.ui.text.element.TypeLabel;

public class ElementFactory extends ViewFactory
{

    public ElementFactory(PlanPresenter ui)
    {
        super(ui);
    }

    public TooltipTextView createTooltipWidget(Composite parent)
    {
        // The SWT parent composite goes straight to the widget, which builds its own text panel
        // inside it.
        return (TooltipTextView) attach(new TooltipTextView(parent));
    }

    /**
     * Window, sequence and visitor parts take no parent cell, unlike the element creators below.
     */
    public AppWindow newAppWindow()
    {
        return (AppWindow) attach(new AppWindow());
    }

    public LabelElement newLabelElement()
    {
      return (LabelElement) attach(new LabelElement());
    }

    public QueryResultElement newQueryResult()
    {
       return (QueryResultElement) attach(new QueryResultElement());
    }

    /**
     * Element creators take the cell that becomes the new element's parent; ElementBuilder passes
     * its currentCell() here, which may be null.
     */
    public ArrowNode newArrow(Cell parent)
    {
        return (ArrowNode) attach(new ArrowNode(parent));
    }

    public CountLabel newCountLabel(Cell parent)
    {
        return (CountLabel) attach(new CountLabel(parent));
    }

    public DurationLabel newDurationLabel(Cell parent)
    {
        return (DurationLabel) attach(new DurationLabel(parent));
    }

    public TypeLabel newTypeLabel(Cell parent)
    {
        return (TypeLabel) attach(new TypeLabel(parent));
    }

    public ObjectHeader newObjectHeader(Cell parent)
    {
        return (ObjectHeader) attach(new ObjectHeader(parent));
    }

    public ByteLabel newByteLabel(Cell parent)
    {
        return (ByteLabel) attach(new ByteLabel(parent));
    }

    public PlanContainer newPlanContainer(Cell parent)
    {
        return (PlanContainer) attach( new PlanContainer(parent));
    }

    public TotalTimeNode newTotalTimeNode(Cell parent)
    {
        return (TotalTimeNode) attach(new TotalTimeNode(parent));
    }

    public StageElement newStageCanvas(Cell parent)
    {
        return (StageElement) attach(new StageElement(parent));
    }

    /* ------------------------------------------------------------
              Base class overrides
       ------------------------------------------------------------ */
    @Override
    public StageNode createResultView(Cell parent)
    {
        // Result view requests produce a StageElement. Each override below likewise maps one
        // abstract view kind to a single text element type; for example, createCollscanView gives
        // a CountLabel and createSection gives an ArrowNode.
        return newStageCanvas(parent);
    }

    @Override
    public ResultNode createIdHackView(Cell parent)
    {
        return newTotalTimeNode(parent);
    }

    @Override
    public SpacerNode createGeoNearView(Cell parent)
    {
        return newPlanContainer(parent);
    }

    @Override
    public TextNode createContextView(Cell parent)
    {
        return newByteLabel(parent);
    }

    @Override
    public InfoNode createEofView(Cell parent)
    {
        return newObjectHeader(parent);
    }

    @Override
    public AnnotatedNode createFetchView(Cell parent)
    {
        return newTypeLabel(parent);
    }

    @Override
    public DurationNode createCountScanView(Cell parent)
    {
        return newDurationLabel(parent);
    }

    @Override
    public CountNode createCollscanView(Cell parent)
    {
        return newCountLabel(parent);
    }

    @Override
    public BoxNode createSection(Cell parent)
    {
        return newArrow(parent);
    }

    @Override
    public StageSequence createStages()
    {
        // The stage sequence, plan canvas and visitor are the text-mode LabelElement, AppWindow
        // and QueryResultElement respectively.
        return newLabelElement();
    }

    @Override
    public Canvas createPlanView()
    {
        return newAppWindow();
    }

    @Override
    public StageVisitor createVisitor()
    {
        return newQueryResult();
    }

    @Override
    public PlanWidget createWidget( Composite composite )
    {
        // Delegates to createTooltipWidget, so the widget returned here shows hover popups for the
        // plan's elements.
        return createTooltipWidget( composite );
    }

}
