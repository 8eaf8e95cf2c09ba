/*
 * Builds the top row of the tree diagram: a "Result" or "Failure" label, a connector whose
 * thickness grows with the number of returned documents, the root stage, the document count, and a
 * spacer under the stage. visit places each cell relative to cells added before it, so the order
 * of creation matters. Cells come from the presenter's factory, cast to NodeFactory. The visitor
 * has no size or drawing of its own: both size methods return -1 and draw does nothing.
 */
package t3.utils.tree.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

import t3.utils.explain.ExecutionPlan;
import t3.utils.explain.PlanStage;
import t3.utils.explain.ui.Cell;
import t3.utils.explain.ui.Dimension;
import t3.utils.explain.ui.StageSequence;
import t3.utils.explain.ui.StageVisitor;
import t3.utils.explain.ui.TitledSection;
import t3.utils.explain.ui.tree.node.TreeBoxNode;
import t3.utils.explain.ui.tree.node.TreeCountNode;
import t3.utils.explain.ui.tree.node.TreeResultNode;
import t3.utils.explain.ui.tree.node.TreeSpacerNode;
import t3.utils.explain.ui.tree.node.TreeTextNode;
import t3.utils.gui.theming.Theme;

public class QueryResultNode extends StageVisitor implements TreeElement {

	@Override
	public int getWidth() {
		return -1;
	}

	@Override
	public int getHeight() {
		return -1;
	}

	@Override
	public void draw(GC gc) {

	}

	@Override
	public void visit(StageSequence stages) {
		ExecutionPlan plan = getPresenter().getPlan();
		PlanStage root = plan.getRootStage();
		// A negative returned count skips the count cell and gives the thinnest connector.
		long returned = root.getNReturned();

		// _16thWidth holds one vertical unit, used as the label's top offset; the left margin is
		// two horizontal units.
		int _16thWidth = getVerticalUnit();
		int _in1Margin = 2 * getHorizontalUnit();

		// Result label
		TreeResultNode arrow = createResult(plan.isFailed() ? "Failure" : "Result");
		arrow.setY(_16thWidth);
		arrow.setX(_in1Margin);

		stages.addStage(arrow);

		// Connector sized by the returned count
		TreeBoxNode duration = createArrow(returned, new Dimension(10 * getHorizontalUnit(), 0), new Dimension(0, 0));
		// Subtracting half the line width centres the line one vertical unit below the label's
		// top; with a unit of 16 and a line width of 2, it sits at label y + 15.
		duration.setY(arrow.getY() + getVerticalUnit() - duration.getLineWidth() / 2);
		// The connector runs from the label's right edge to the root stage; its head points at the
		// label.
		duration.setX(arrow.getRight());
		duration.setPlanOverride(new TitledSection("Query result", "The produced documents are returned as a result of the query"));

		stages.addStage(duration);

		// Root stage
		TreeSpacerNode diamond = createStage(root);
		diamond.setY(arrow.getY());
		// The root stage begins where the connector ends and shares the label's top.
		diamond.setX(duration.getRight());
		stages.addStage(diamond);

		// Document count
		if (returned >= 0) {
			TreeCountNode information = createCount(returned);
			information.setPlanOverride(new TitledSection("Document count", String.format("%d document(s)", returned)));
			// Places the count above the connector, ending one horizontal unit before the root
			// stage (as the counts between stages are placed).
			information.setX(diamond.getX() - information.getWidth() - getHorizontalUnit());
			// Lifts the count above the label's top by half the connector's arrow width.
			information.setY(arrow.getY() - duration.getArrowWidth() / 2);
			stages.addStage(information);
		}

		// Spacer
		TreeTextNode spacer = createText("  ");
		// Placed at the root stage's left edge, just below its bottom edge.
		spacer.setX(diamond.getX());
		spacer.setY(diamond.getBottom());
		stages.addStage(spacer);
	}

	@Override
	public Cell getParent() {
		return null;
	}

	@Override
	public void setParent(Cell cell) {

	}

	@Override
	public Cell getChild() {
		return null;
	}

	/**
	 * Throws ClassCastException unless the presenter was built with a NodeFactory.
	 */
	private NodeFactory factory() {
		return (NodeFactory) getPresenter().getFactory();
	}

	private TreeResultNode createResult(String label) {
		// Cells are created with a null parent, because visit adds them to the stage sequence
		// directly.
		TreeResultNode node = factory().createTreeResultNode(null);
		node.setLabel(label);
		return node;
	}

	/**
	 * Connector whose line gets thicker with each order of magnitude of the document count.
	 */
	private TreeBoxNode createArrow(long count, Dimension from, Dimension to) {
		// Width rises by one for every two orders of magnitude: 5,000 documents give magnitude 3,
		// line width 2 and arrow width 9, while zero or negative counts give line width 1 and
		// arrow width 7.
		int lineWidth = 1 + (count > 0 ? TreeCountNode.magnitude(count) / 2 : 0);
		return createLine(2 * lineWidth + 5, null, lineWidth, from, to);
	}

	private TreeBoxNode createLine(int arrowWidth, Color color, int lineWidth, Dimension... path) {
		TreeBoxNode node = factory().createTreeBoxNode(null);
		node.setLine(lineWidth, color, arrowWidth);
		node.setPath(path);
		return node;
	}

	private TreeSpacerNode createStage(PlanStage stage) {
		TreeSpacerNode node = factory().createTreeSpacerNode(null);
		node.layoutPlan(stage);
		return node;
	}

	private TreeCountNode createCount(long count) {
		TreeCountNode node = factory().createTreeCountNode(null);
		node.setCount(count);
		return node;
	}

	private TreeTextNode createText(String text) {
		TreeTextNode node = factory().createTreeTextNode(null);
		node.setText(text);
		return node;
	}

	@SuppressWarnings("unused")
	private void addCornerMarks(StageSequence stages) {
		Color color = Theme.getColorOrDefault("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		int width = 1;
		int height0 = 50;
		TreeBoxNode box0 = createLine(width, color, width, new Dimension(0, height0), new Dimension(0, 0), new Dimension(50, 0));
		box0.setX(25);
		box0.setY(25);
		stages.addStage(box0);
		int width1 = 50;
		int height1 = 50;
		TreeBoxNode box1 = createLine(width, color, width, new Dimension(0, 0), new Dimension(width1, 0), new Dimension(width1, height1));
		box1.setX(225);
		box1.setY(25);
		stages.addStage(box1);
		int width2 = 50;
		int height2 = 50;
		TreeBoxNode box2 = createLine(width, color, width, new Dimension(50, 0), new Dimension(width2, 50), new Dimension(0, height2));
		box2.setX(225);
		box2.setY(225);
		stages.addStage(box2);
		TreeBoxNode box3 = createLine(width, color, width, new Dimension(50, height2), new Dimension(0, 50), new Dimension(0, 0));
		box3.setX(25);
		box3.setY(225);
		stages.addStage(box3);
		TreeBoxNode box4 = createLine(5, color, width, new Dimension(0, 50), new Dimension(0, 0));
		box4.setX(150);
		box4.setY(25);
		stages.addStage(box4);
		TreeBoxNode box5 = createLine(5, color, width, new Dimension(0, 0), new Dimension(width1, 0));
		box5.setX(225);
		box5.setY(150);
		stages.addStage(box5);
		TreeBoxNode box6 = createLine(5, color, width, new Dimension(0, 0), new Dimension(0, 50));
		box6.setX(150);
		box6.setY(225);
		stages.addStage(box6);
		TreeBoxNode box7 = createLine(5, color, width, new Dimension(50, 0), new Dimension(0, 0));
		box7.setX(25);
		box7.setY(150);
		stages.addStage(box7);
	}

}
