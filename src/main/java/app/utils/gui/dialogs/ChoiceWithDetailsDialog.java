/*
 * Adds to PromptDialog's custom area an optional wrapped details label and one button per detail
 * option. Each button's listener updates detailsResult, a plain field, so the choice outlives the
 * widgets once the dialog is disposed.
 */
package app.utils.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A prompt with, below its message, a details text and a choice among detail options: radio
 * buttons, or a single checkbox when there is one option. {@link #getDetailsResult()} gives the
 * index of the option chosen (-1 for an unticked checkbox), also after the dialog has closed.
 */
class ChoiceWithDetailsDialog extends PromptDialog
{
	private final String detailsText;
	private final String[] detailsLabels;
	private int detailsResult;

	ChoiceWithDetailsDialog( Shell parentShell, String dialogTitle, String dialogMessage, int dialogImageType,
							 String[] buttonLabels, int defaultIndex, String detailsText, String[] detailsLabels,
							 int detailsCheckIndex )
	{
		super(parentShell, dialogTitle, null, dialogMessage, dialogImageType, buttonLabels, defaultIndex);
		this.detailsText = detailsText;
		// A null label array becomes empty, so no option buttons are created and the result stays
		// the check index.
		this.detailsLabels = (detailsLabels == null) ? new String[0] : detailsLabels;
		// A single option is a checkbox, ticked when the check index points at it.
		this.detailsResult = (this.detailsLabels.length == 1 && detailsCheckIndex != 0) ? -1 : detailsCheckIndex;
	}

	@Override protected Control createCustomArea( Composite parent )
	{
		Composite area = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		area.setLayout(layout);
		area.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		if (detailsText != null && !detailsText.isEmpty())
		{
			Label label = new Label(area, SWT.WRAP);
			label.setText(detailsText);
			label.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		}

		final boolean single = (detailsLabels.length == 1);
		for (int i = 0; i < detailsLabels.length; i++)
		{
			final int index = i;
			final Button option = new Button(area, single ? SWT.CHECK : SWT.RADIO);
			option.setText(detailsLabels[i]);
			// Example: with one label and check index 0, the checkbox starts ticked and the result
			// is 0; with check index 2, the result starts at -1 and the box starts unticked.
			option.setSelection(i == detailsResult);
			option.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
				// A radio group also fires for the button losing its selection; only the newly
				// selected button writes here, so the deselection cannot overwrite the result.
				// Unticking the single checkbox sets -1.
				if (option.getSelection()) detailsResult = index;
				else if (single) detailsResult = -1;
			}));
		}
		return area;
	}

	/** The index of the detail option chosen, or -1 if none. */
	int getDetailsResult( ) { return detailsResult; }
}
