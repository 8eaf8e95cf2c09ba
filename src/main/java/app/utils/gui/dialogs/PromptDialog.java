package app.utils.gui.dialogs;

import java.util.HashMap;
import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform2;
import t3.utils.swt.SwtUtils;

/** A pop-up dialog.  */
public class PromptDialog extends MessageDialog
{
	/**
	 * When set, it receives the content composite and must return the Control it builds there,
	 * which createMessageArea casts and lays out.
	 */
	private final Function labelFunction;
	private final int iconType;
	private final HashMap buttonsByLabel = new HashMap();

	public PromptDialog( Shell parentShell, String dialogTitle,
						 Image dialogTitleImage, String dialogMessage,
						 int dialogImageType, String[] labels,
						 int defaultIndex )
	{
		this(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType,
			labels, defaultIndex, null);
	}

	public PromptDialog( Shell parentShell, String dialogTitle,
						 Image dialogTitleImage, String dialogMessage,
						 int dialogImageType, String[] labels,
						 int defaultIndex, Function labelFunction )
	{
		super(parentShell, dialogTitle, dialogTitleImage,
			dialogMessage, dialogImageType, labels, defaultIndex);

		this.labelFunction = labelFunction;
		iconType = dialogImageType;
	}

	@Override public Image getImage()
	{
		// QUESTION, CONFIRM and QUESTION_WITH_CANCEL all use the question image; other types keep
		// the base dialog's choice.
		if ((QUESTION == iconType) || (CONFIRM == iconType) || (QUESTION_WITH_CANCEL == iconType)) {
			return getQuestionImage();
		}
		return super.getImage();
	}

	@Override protected void configureShell( Shell parent )
	{
		super.configureShell(parent);
		SwtUtils.alignWithParent(getParentShell(), parent);
	}

	@Override protected void createButtonsForButtonBar( Composite parent )
	{
		final String[] buttonLabels = getButtonLabels();
		final int defaultIndex = getDefaultButtonIndex();
		final boolean isWindows = Platform2.isWindows();

		Button[] buttons = new Button[buttonLabels.length];
		// Non-default buttons are created in index order on Windows and in reverse elsewhere; for
		// example, labels A, B, C with default index 1 give A, C on Windows and C, A otherwise.
		int i = (isWindows) ? 0 : buttonLabels.length - 1;
		while (isWindows ? (i < buttonLabels.length) : (i >= 0))
		{
			if (i != defaultIndex) buttons[i] =
				createButton(parent, i, buttonLabels[i], false);

			if (isWindows) ++i; else --i;
		}

		// Create only after creating others.
		if (defaultIndex >= 0)
		{
			// The default button is created last, then the buttons past it are moved to the end,
			// which gives A, B, C on Windows and C, B, A elsewhere; moveBelow(null) puts a control
			// last among its siblings.
			createButton(parent, defaultIndex, buttonLabels[defaultIndex], true);
			if (defaultIndex >= 0)
			{
				// Move other buttons next to the default.
				int i2 = (isWindows) ? defaultIndex + 1 : defaultIndex - 1;
				while (isWindows ? (i2 < buttonLabels.length) : (i2 >= 0))
				{
					buttons[i2].moveBelow( null );
					if (isWindows) ++i2; else --i2;
				}
			}
		}
	}

	@Override protected Button createButton( Composite parent, int id, String label, boolean defaultButton )
	{
		final Button button = super.createButton(parent, id, label, defaultButton);
		// A repeated label overwrites the earlier entry, so getButton returns the last button
		// created with that label, or null for an unknown label.
		buttonsByLabel.put(label, button);
		return button;
	}

	public Button getButton( String label ) { return (Button) buttonsByLabel.get(label); }

	@Override protected Control createMessageArea( Composite composite )
	{
		if (null == labelFunction) return super.createMessageArea(composite);

		Image image = getImage();
		if (image != null)
		{
			imageLabel = new Label(composite, SWT.NULL);
			image.setBackground(imageLabel.getBackground());
			imageLabel.setImage(image);

			GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(imageLabel);
		}

		Composite contentArea = new Composite(composite, SWT.NULL);
		GridLayoutFactory.fillDefaults().applyTo(contentArea);
		GridData gd = GridDataFactory.fillDefaults().create();
		// Without an image, the content area also takes the column the image label would have
		// used.
		if (image == null) gd.horizontalSpan += 1;

		contentArea.setLayoutData(gd);
		Control message = (Control)labelFunction.apply(contentArea);
		// The width hint is the standard minimum message width converted from dialog units, so the
		// custom control is laid out as wide as a plain message.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false)
			.hint(convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH), SWT.DEFAULT).applyTo(message);
		return composite;
	}
}
