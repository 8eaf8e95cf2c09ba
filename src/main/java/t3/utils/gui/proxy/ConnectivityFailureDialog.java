/*
 * Shows a dialog after a connection failure. It displays the supplied error details in a read-only
 * text area, offers a link that opens the support contact page, and has a button whose
 * GenerateReportListener builds a report from the stored preferences; the only bottom button
 * closes the dialog.
 */
package t3.utils.gui.proxy;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import app.utils.gui.dialogs.BaseDialog;
import t3.utils.store.AppPreferences;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

public class ConnectivityFailureDialog extends BaseDialog {
	final AppPreferences report;
	private final String details;

	/**
	 * The details may be null, and the report preferences stay package-visible so the report
	 * listener can read them.
	 */
	public ConnectivityFailureDialog(Shell parent, String details, AppPreferences report) {
		super(parent);
		this.details = details;
		this.report = report;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// The size hint of 500x150 sets the starting size of the dialog area, which fills and
		// grows with the shell.
		composite.setLayoutData(GridDataBuilder.createSized()
				.align(SWT.FILL, SWT.FILL)
				.grab(true, true)
				.hint(500, 150)
				.build());

		// set layout instance
		composite.setLayout(GridLayoutBuilder.createDefault().
				columns(1)
				.equalWidth(false)
				.margins(10, 10)
				.spacing(10, 10)
				.build());


		getShell().setText("Connectivity failure");

		Label label = new Label(composite, SWT.WRAP);
		label.setLayoutData(GridDataBuilder.createSized()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.build());
		label.setText("Error");

		// The text is wrapped and not editable, so the details can be selected and copied but not
		// changed.
		StyledText text = new StyledText(composite, SWT.WRAP);
		text.setEditable(false);
		text.setMargins(5, 5, 5, 5);

		text.setLayout(GridLayoutBuilder.create()
				.spacing(10, 10)
				.margins(10, 10)
				.build());

		text.setLayoutData(GridDataBuilder.createSized()
				.align(SWT.FILL, SWT.FILL)
				.grab(true, true)
				.hint(300, 100)
				.build());

		// A null details value leaves the text area empty.
		if (null != details) {
			text.append(details);
		}

		Link link = new Link(composite, SWT.WRAP);
		link.setText("Should the issue with your connectivity persist, please generate the report with the button \nbelow and attach it to the <a>technical support request</a> for help.");
		// The anchor in the link text opens the support page through the system browser handler.
		link.addSelectionListener(new SupportLinkListener(this));

		Button test = new Button(composite, SWT.PUSH);
		test.setAlignment(SWT.CENTER);
		test.setText("Generate report");
		test.addSelectionListener(new GenerateReportListener(this, composite));

		SwtUtils.refreshLayout(parent);
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The single Cancel-id button, labeled "Close", is the default button, so pressing Enter
		// closes the dialog.
		createButton(parent, IDialogConstants.CANCEL_ID, "Close", true);
	}
}
