/*
 * Builds the cells for one plan stage and, recursively, for every stage that feeds it. layoutPlan
 * places the stage's steps in a row at y 0, then stacks each child stage in a column to the right.
 * Each child is linked to the row's right edge by an arrow whose line width grows with the child's
 * returned count.
 */
package t3.utils.explain.ui.tree.node;

import java.util.List;

import org.eclipse.swt.graphics.GC;

import t3.utils.explain.PlanStage;
import t3.utils.explain.StageBase;
import t3.utils.explain.ui.Cell;
import t3.utils.explain.ui.Dimension;
import t3.utils.explain.ui.TitledSection;
import t3.utils.explain.ui.Viewport;
import t3.utils.tree.node.SpacerNode;
import t3.utils.tree.ui.AppWindow;
import t3.utils.tree.ui.NodeFactory;
import t3.utils.tree.ui.TreeElement;

/**
 * Lays out one plan stage of the graphical plan: its steps left to right, joined by arrows, and its
 * input stages to the right, stacked, each with an arrow into this stage and its document count.
 * Documents flow from right to left.
 */
public class TreeSpacerNode extends SpacerNode implements TreeElement {

	public TreeSpacerNode(Cell parent) {
		super(parent);
	}

	private NodeFactory factory() {
		return (NodeFactory) getPresenter().getFactory();
	}

	public void layoutPlan(PlanStage stage) {
		NodeFactory f = factory();
		int h = getHorizontalUnit();
		int v = getVerticalUnit();
		int x = 0;
		int rowHeight = 0;
		TreeStageNode last = null;
		// x always holds the right edge of the row built so far.
		for (StageBase step : stage.getPlanStages()) {
			TreeStageNode box = f.createTreeStageNode(this);
			box.setDocument(step);
			if (last != null) {
				TreeBoxNode arrow = f.createTreeBoxNode(this);
				arrow.setLine(1, null, 7);
				// A 3-unit arrow pointing left joins consecutive steps. Its y puts the drawn line
				// exactly one vertical unit below the top, because draw shifts the path down by
				// half the arrow width.
				arrow.setPath(new Dimension(3 * h, 0), new Dimension(0, 0));
				arrow.setX(x);
				arrow.setY(v - arrow.getArrowWidth() / 2);
				arrow.setPlanOverride(new TitledSection("Stage execution step",
						"This arrow indicates processing of the documents within the same stage"));
				addCell(arrow);
				x += arrow.getWidth();
			}
			box.setX(x);
			box.setY(0);
			addCell(box);
			x = box.getRight();
			rowHeight = Math.max(rowHeight, box.getHeight());
			last = box;
		}
		List<PlanStage> children = stage.getChildren();
		// Children start 10 units past the row. Each arrow runs 5 units left from the child, up to
		// row level, then into the row's right edge; with unit 8 the points are (80,y), (40,y),
		// (40,0) and (0,0).
		int childX = x + 10 * h;
		int y = 0;
		for (PlanStage child : children) {
			TreeSpacerNode sub = f.createTreeSpacerNode(this);
			sub.layoutPlan(child);
			sub.setX(childX);
			sub.setY(y);
			addCell(sub);
			TreeBoxNode arrow = f.createTreeBoxNode(this);
			// If the line grows to 9 or more, the arrow width is raised to match it and no head is
			// drawn.
			arrow.setLine(1 + CountNodeScale.of(child.getNReturned()), null, 9);
			arrow.setPath(new Dimension(childX - x, y), new Dimension(childX - x - 5 * h, y),
					new Dimension(childX - x - 5 * h, 0), new Dimension(0, 0));
			arrow.setX(x);
			arrow.setY(v - arrow.getArrowWidth() / 2);
			arrow.setPlanOverride(new TitledSection("Next stage",
					"This arrow indicates transfer of the documents to the next stage"));
			addCell(arrow);
			long returned = child.getNReturned();
			// A negative count gets no label. The label is right-aligned one unit left of the
			// child, with its bottom half an arrow width above the child's line.
			if (returned >= 0L) {
				TreeCountNode count = f.createTreeCountNode(this);
				count.setCount(returned);
				count.setX(childX - count.getWidth() - h);
				count.setY(y + v - arrow.getArrowWidth() / 2 - count.getHeight());
				count.setPlanOverride(new TitledSection("Document count", String.format("%d document(s)", returned)));
				addCell(count);
			}
			// The next child starts one vertical unit below the whole subtree of the previous
			// child.
			y = sub.getBottom() + v;
		}
		setHeight(rowHeight);
		fitToChildren();
	}

	@Override
	protected void paint(Viewport viewport) {
		AppWindow.paint(this, viewport);
	}

	@Override
	protected boolean hasCell(Viewport viewport, int x, int y) {
		// Only the nested cells can be hit.
		return false;
	}

	@Override
	public void draw(GC gc) {
	}

	/** Line width step per order of magnitude of a document count. */
	static final class CountNodeScale {
		/**
		 * Zero and negative counts add nothing, so their line stays 1 wide; a magnitude of 6 adds
		 * 3.
		 */
		static int of(long count) {
			return count > 0 ? t3.utils.tree.node.CountNode.magnitude(count) / 2 : 0;
		}
	}
}
