/*
 * Concrete view factory for the tree-style plan display. It creates the SWT widget, the window,
 * the stage container, the top-row visitor and each tree node cell, and it passes every new object
 * through the inherited attach before returning it. The overrides of ViewFactory's abstract
 * methods route each view kind to one tree node class, so the presenter receives tree cells
 * without naming them. QueryResultNode casts the presenter's factory to this class, so the
 * presenter must be built with it.
 */
package t3.utils.tree.ui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.explain.ui.Canvas;
import t3.utils.explain.ui.Cell;
import t3.utils.explain.ui.PlanPresenter;
import t3.utils.explain.ui.PlanWidget;
import t3.utils.explain.ui.StageSequence;
import t3.utils.explain.ui.StageVisitor;
import t3.utils.explain.ui.ViewFactory;
import t3.utils.explain.ui.tree.node.TreeAnnotatedNode;
import t3.utils.explain.ui.tree.node.TreeBoxNode;
import t3.utils.explain.ui.tree.node.TreeCountNode;
import t3.utils.explain.ui.tree.node.TreeDurationNode;
import t3.utils.explain.ui.tree.node.TreeInfoNode;
import t3.utils.explain.ui.tree.node.TreeResultNode;
import t3.utils.explain.ui.tree.node.TreeSpacerNode;
import t3.utils.explain.ui.tree.node.TreeStageNode;
import t3.utils.explain.ui.tree.node.TreeTextNode;

public class NodeFactory extends ViewFactory {
	
	public NodeFactory(PlanPresenter presenter) {
		super(presenter);
	}

	public TreeView createTreeView(Composite parent) {
		// The result of attach is cast back to the concrete type, so attach must return the object
		// passed in or one of that type; otherwise a ClassCastException follows.
		return (TreeView) attach(new TreeView(parent));
	}

	public AppWindow createAppWindow() {
		return (AppWindow) attach(new AppWindow());
	}

	public CanvasNode createCanvasNode() {
		return (CanvasNode) attach(new CanvasNode());
	}

	public QueryResultNode createQueryResultNode() {
		return (QueryResultNode) attach(new QueryResultNode());
	}
	
	/**
	 * Node creators pass the parent straight to the constructor; QueryResultNode passes null.
	 */
	public TreeBoxNode createTreeBoxNode(Cell parent) {
		return (TreeBoxNode) attach(new TreeBoxNode(parent));
	}

	public TreeCountNode createTreeCountNode(Cell parent) {
		return (TreeCountNode) attach(new TreeCountNode(parent));
	}

	public TreeDurationNode createTreeDurationNode(Cell parent) {
		return (TreeDurationNode) attach(new TreeDurationNode(parent));
	}

	public TreeAnnotatedNode createTreeAnnotatedNode(Cell parent) {
		return (TreeAnnotatedNode) attach(new TreeAnnotatedNode(parent));
	}

	public TreeInfoNode createTreeInfoNode(Cell parent) {
		return (TreeInfoNode) attach(new TreeInfoNode(parent));
	}

	public TreeTextNode createTreeTextNode(Cell parent) {
		return (TreeTextNode) attach(new TreeTextNode(parent));
	}

	public TreeSpacerNode createTreeSpacerNode(Cell parent) {
		return (TreeSpacerNode) attach(new TreeSpacerNode(parent));
	}

	public TreeResultNode createTreeResultNode(Cell parent) {
		return (TreeResultNode) attach(new TreeResultNode(parent));
	}

	public TreeStageNode createTreeStageNode(Cell parent) {
		return (TreeStageNode) attach(new TreeStageNode(parent));
	}
	
	/**
	 * Each override delegates to one tree node creator, for example createCollscanView returns a
	 * TreeCountNode and createCountScanView returns a TreeDurationNode. Changing a mapping changes
	 * which cell class the presenter receives for that view kind.
	 */
	@Override
	public t3.utils.tree.node.StageNode createResultView(Cell parent) {
		return createTreeStageNode(parent);
	}

	@Override
	public t3.utils.tree.node.ResultNode createIdHackView(Cell parent) {
		return createTreeResultNode(parent);
	}

	@Override
	public t3.utils.tree.node.SpacerNode createGeoNearView(Cell parent) {
		return createTreeSpacerNode(parent);
	}

	@Override
	public t3.utils.tree.node.TextNode createContextView(Cell parent) {
		return createTreeTextNode(parent);
	}

	@Override
	public t3.utils.tree.node.InfoNode createEofView(Cell parent) {
		return createTreeInfoNode(parent);
	}

	@Override
	public t3.utils.tree.node.AnnotatedNode createFetchView(Cell parent) {
		return createTreeAnnotatedNode(parent);
	}

	@Override
	public t3.utils.tree.node.DurationNode createCountScanView(Cell parent) {
		return createTreeDurationNode(parent);
	}

	@Override
	public t3.utils.tree.node.CountNode createCollscanView(Cell parent) {
		return createTreeCountNode(parent);
	}
	
	@Override
	public t3.utils.tree.node.BoxNode createSection(Cell parent) {
		return createTreeBoxNode(parent);
	}

	/**
	 * The remaining overrides supply the non-node parts: CanvasNode as the stage container,
	 * AppWindow as the plan view, QueryResultNode as the visitor that lays out the top row, and
	 * TreeView as the widget.
	 */
	@Override
	public StageSequence createStages() {
		return createCanvasNode();
	}

	@Override
	public Canvas createPlanView() {
		return createAppWindow();
	}

	@Override
	public StageVisitor createVisitor() {
		return createQueryResultNode();
	}

	@Override
	public PlanWidget createWidget(Composite parent) {
		return createTreeView(parent);
	}

}
