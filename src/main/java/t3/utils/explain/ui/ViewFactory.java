package t3.utils.explain.ui;

import org.eclipse.swt.widgets.Composite;

/**
 * Abstraction for rendering explain plans to UI artifacts.
 */
public abstract class ViewFactory extends PlanHolder {

	public ViewFactory(PlanPresenter pp) {
		// The presenter becomes the root that later nodes are attached to through attach.
		setPlan(pp);
	}

	protected PlanHolder attach(PlanHolder result) {
		// New nodes are attached to the root stage, not to this factory.
		result.setPlan(getPlan2());
		return result;
	}

	/**
	 * Returns a {@link PlanWidget} suitable for the specified parent {@link Composite}.
	 */
	public abstract PlanWidget createWidget(Composite parent);

	/**
	 * Returns a visitor to transform an explain plan to an intermediate form.
	 */
	public abstract StageVisitor createVisitor();

	/**
	 * Returns an empty view of the plan suitable for painting stage elements.
	 */
	public abstract Canvas createPlanView();

	/**
	 * Returns an empty {@link StageSequence} instance.
	 */
	public abstract StageSequence createStages();

	public abstract t3.utils.tree.node.BoxNode createSection(Cell stage);

	public abstract t3.utils.tree.node.CountNode createCollscanView(Cell stage);

	public abstract t3.utils.tree.node.DurationNode createCountScanView(Cell stage);

	public abstract t3.utils.tree.node.AnnotatedNode createFetchView(Cell stage);

	public abstract t3.utils.tree.node.InfoNode createEofView(Cell stage);

	public abstract t3.utils.tree.node.TextNode createContextView(Cell stage);

	public abstract t3.utils.tree.node.SpacerNode createGeoNearView(Cell stage);

	public abstract t3.utils.tree.node.ResultNode createIdHackView(Cell stage);

	public abstract t3.utils.tree.node.StageNode createResultView(Cell stage);

	public static t3.utils.tui.element.ElementFactory createDefaultFactory(PlanPresenter pp) {
		return new t3.utils.tui.element.ElementFactory(pp);
	}

	public static t3.utils.tree.ui.NodeFactory createEmbeddedFactory(PlanPresenter pp) {
		return new t3.utils.tree.ui.NodeFactory(pp);
	}

	/**
	 * Factory method to create the {@link ViewFactory} implementation used for a panel.
	 */
	public static ViewFactory create(PlanPresenter pp) {
		// Interactive panels always use the embedded node factory; createDefaultFactory is not
		// used here.
		return createEmbeddedFactory(pp);
	}
}
