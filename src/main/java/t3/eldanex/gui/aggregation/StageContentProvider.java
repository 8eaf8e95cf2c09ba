/*
 * Supplies the stage list's elements: an Object[] input is returned as it is, and any other input
 * yields a fresh array of the editor's stages as they are now.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Content of the stage list: the array of stages the list was given as input, else the editor's
 * current stages.
 */
class StageContentProvider implements IStructuredContentProvider {
	final StageListPanel stagesPanel;

	StageContentProvider(StageListPanel stagesPanel) {
		this.stagesPanel = stagesPanel;
	}

	@Override
	public Object[] getElements(Object input) {
		if (input instanceof Object[]) {
			return (Object[]) input;
		}
		return stagesPanel.aggregationTab.stages.toArray();
	}
}
