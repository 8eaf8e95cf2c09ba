package t3.utils.tree.node;

import t3.utils.explain.ExecutionPlan;
import t3.utils.explain.ui.Cell;

/**
 * Base for cells that show the overall query result, read through the presenter.
 */
public abstract class ResultNode extends Cell {
	
	protected ResultNode(Cell parent) {
		super(parent);
	}

	public ExecutionPlan getPlan() {
		return getPresenter().getPlan();
	}

	/**
	 * Total query running time in milliseconds, or -1 when the plan does not report it.
	 */
	public long getTotalMillis() {
		return getPlan().getExecutionTimeMillis();
	}

	/**
	 * Reads the root stage's advanced total, so the plan must already have a root stage when this
	 * is called.
	 */
	public long getAdvancedTotal() {
		return getPlan().getRootStage().getAdvancedTotal();
	}

}
