/*
 * Shows the usage text of index rows in the usage column and repeats it as a tooltip, so text cut
 * off by the column width can still be read.
 */
package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.index.model.IndexModel;

/*
 * Usage column of the index manager: how often the index was used, in full as the tooltip.
 */
class UsageLabelProvider extends ColumnLabelProvider {
	final IndexManagerTab owner;

	UsageLabelProvider(IndexManagerTab owner) {
		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
		return element instanceof IndexModel ? ((IndexModel) element).getUsage() : "";
	}

	@Override
	public String getToolTipText(Object element) {
		// Returning null instead of an empty string means key rows and indexes without usage get
		// no tooltip at all.
		return element instanceof IndexModel && !((IndexModel) element).getUsage().isEmpty()
				? ((IndexModel) element).getUsage() : null;
	}
}
