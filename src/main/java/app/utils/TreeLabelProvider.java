/*
 * Table view state for a stage tree that labels each StageEntry by its operator, keeping the owner
 * panel and parent composite.
 */
package app.utils;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.aggregation.StageEntry;

class TreeLabelProvider extends TableViewState {

	final Composite parent;
	final StageTreePanel owner;

	TreeLabelProvider(StageTreePanel owner, Composite parent) {
		super(owner, parent);
		this.owner = owner;
		this.parent = parent;
	}

	@Override
	public String getLabel(StageEntry o) {
		return o.getOperator();
	}
}
