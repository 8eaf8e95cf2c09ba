/*
 * Starts a stage rename by asking the preview to build its rename widgets on each selection of the
 * button.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The stage editor's Rename button: swaps the stage label for the name box.
 */
class PopupHolder extends SelectionAdapter {
	final PipelinePreview preview;

	PopupHolder(PipelinePreview preview) {
		this.preview = preview;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		preview.createRenameWidgets();
	}
}
