package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

/**
 * The stage editor's template list: a chosen template becomes the stage body; the Custom and
 * Empty entries only describe the body and change nothing.
 */
class TemplateSelectionListener extends SelectionAdapter {
	final PipelinePreview preview;

	TemplateSelectionListener(PipelinePreview preview) {
		this.preview = preview;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		String name = ((Combo) e.getSource()).getText();
		if (name.equals(DisplayMode.CUSTOM.toString()) || name.equals(DisplayMode.EMPTY.toString())) {
			return;
		}
		preview.builder.setDirty(true);
		preview.applyTemplate(name);
		preview.builder.refreshStage(preview.stage.getIndex(), false);
	}
}
