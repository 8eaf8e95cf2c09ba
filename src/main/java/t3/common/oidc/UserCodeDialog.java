/*
 * Device-code prompt opened by AuthDialogController: an information dialog whose message is a
 * clickable link, followed by the user code in a read-only field with a copy button beside it. It
 * keeps the MessageDialog frame but replaces the message area, and its only button is Cancel.
 */
package t3.common.oidc;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;

class UserCodeDialog extends MessageDialog {
	final String userCode;

	public UserCodeDialog(String dialogMessage, String userCode) {
		// The parent is the main application shell; Cancel is the sole button and also the default
		// one, at index 0.
		super(AppWindow.getShell(), "Browser authentication needed", null, dialogMessage, MessageDialog.INFORMATION,
				new String[]{IDialogConstants.CANCEL_LABEL}, 0);
		this.userCode = userCode;
	}

	@Override
	protected Control createMessageArea(Composite composite) {
		// create image
		Image image = getImage();
		if (image != null) {
			// imageLabel is the inherited field the base dialog uses for its icon, so the standard
			// information image is placed in it here.
			imageLabel = new Label(composite, SWT.NONE);
			image.setBackground(imageLabel.getBackground());
			imageLabel.setImage(image);
			GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(imageLabel);
		}
		// create message
		if (message != null) {
			// The width hint of 300 dialog units sizes the message against a fixed width instead
			// of letting the message length decide the dialog's width.
			Composite messageArea = new Composite(composite, SWT.NONE);
			messageArea.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false)
					.hint(convertHorizontalDLUsToPixels(300), SWT.DEFAULT).create());
			messageArea.setLayout(GridLayoutBuilder.fillDefaults().create());

			// A Link rather than a Label renders the <a href> markup that AuthDialogController
			// puts in the message as a clickable link.
			Link messageLink = new Link(messageArea, getMessageLabelStyle());
			messageLink.setText(message);
			messageLink.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).create());
			SwtUtils.makeLinkStyled(messageLink);

			Composite codeComposite = new Composite(messageArea, SWT.NONE);
			codeComposite.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
			codeComposite.setLayout(GridLayoutBuilder.swtDefaults().margins(0, 0).numColumns(2).equalWidth(false).create());

			// The code sits in a read-only Text so it can still be selected and copied by hand. It
			// takes the free width of the two-column row, while the toolbar keeps its natural
			// size.
			Text textArea = new Text(codeComposite, SWT.BORDER);
			textArea.setText(userCode);
			textArea.setEditable(false);
			textArea.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

			ToolBar toolBar = (ToolBar) ToolBarFactory.DEFAULT.create(codeComposite);
			toolBar.setLayoutData(GridDataBuilder.swtDefaults().grab(false, false).create());
			ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
			toolItem.setImage(IconFactory.getImage(IconName.Copy));
			toolItem.setToolTipText("Copy Code");
			toolItem.addSelectionListener(new CopyCodeSelectionListener(this));
		}
		return composite;
	}
}
