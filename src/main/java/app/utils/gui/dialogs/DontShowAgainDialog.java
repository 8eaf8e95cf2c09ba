package app.utils.gui.dialogs;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.swt.GridDataBuilder;

/**
 * A modal dialog that displays a checkbox for "don't show again" next to its buttons.
 */

class DontShowAgainDialog extends PromptDialog {
	protected Button dontShowAgainButton;
	protected boolean dontShowAgain = false;
	
	DontShowAgainDialog(Shell shell, String dialogTitle, Image image, String message, int dialogImageType, String[] buttonLabels, 
			int defaultLabelIndex, Function contentFunction) {
		super(shell, dialogTitle, image, message, dialogImageType, buttonLabels, defaultLabelIndex, contentFunction);
	}

	/**
	 * "don't show again" checkbox
	 */
	@Override
	protected void createButtonsForButtonBar(Composite buttonPanel){
		Composite dontShowContainer = buttonPanel;
		// The button bar gets a two-column span so the checkbox and spacer fit beside the buttons.
		dontShowContainer.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, false).build());

		dontShowAgainButton = new Button(dontShowContainer, SWT.CHECK);
		dontShowAgainButton.setText("Don't show this message again"); // TODO! externalize or something
		dontShowAgainButton.setLayoutData(GridDataBuilder.create().build());
		dontShowAgainButton.addSelectionListener(new DontShowAgainListener(this));
		// The spacer grabs spare width and pushes the standard buttons to the right.
		Label label = new Label(dontShowContainer, SWT.NULL);  // spacer
		label.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

		// Make room in buttonPanel for the checkbox and the spacer
		GridLayout gl = (GridLayout) buttonPanel.getLayout();
		// The parent call below adds a column per button, so the two extra widgets must be counted
		// before it runs.
		gl.numColumns += 2;
		// Equal widths would stretch the checkbox and spacer to button width.
		gl.makeColumnsEqualWidth = false; // no longer true
		super.createButtonsForButtonBar(buttonPanel);
	}
	
	public boolean isDontShowAgain() {
		return dontShowAgain;
	}
}
