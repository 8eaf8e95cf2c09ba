/*
 * Prompt dialog that, after the base class creates the buttons, moves the button for the last
 * label to the front of the button bar and puts a width-grabbing spacer right after it. Because
 * GridLayout places children in order, the spacer's spare width pushes the remaining buttons to
 * the right.
 */
package app.utils.gui.dialogs;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A prompt whose last button stands apart at the left end of the button bar, for a choice that
 * reaches further than the others (such as "Discard all"); the other buttons stay at the right.
 */
class LayoutDialog extends PromptDialog
{
	LayoutDialog( Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
				  int dialogImageType, String[] labels, int defaultIndex )
	{
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, labels, defaultIndex);
	}

	@Override protected void createButtonsForButtonBar( Composite parent )
	{
		super.createButtonsForButtonBar(parent);
		final String[] labels = getButtonLabels();
		// With fewer than two buttons there is nothing to set apart, so the base layout stays.
		if (labels.length < 2) return;
		final Button apart = getButton(labels[labels.length - 1]);
		if (apart == null) return;

		final Control first = parent.getChildren()[0];
		if (first != apart) apart.moveAbove(first);

		// The spacer takes the spare width between the lone button and the others.
		Label spacer = new Label(parent, SWT.NONE);
		spacer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		spacer.moveBelow(apart);

		GridLayout layout = (GridLayout) parent.getLayout();
		// The spacer needs a column of its own in the bar's single row, and equal column widths
		// would stop it from taking the spare space.
		layout.numColumns++;
		layout.makeColumnsEqualWidth = false;
		// The bar spans the icon and message columns and fills their width.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).applyTo(parent);
	}
}
