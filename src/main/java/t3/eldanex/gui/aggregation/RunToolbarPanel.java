/*
 * Docs view that shows an info icon and a wrapping message, centred between two stretching
 * spacers, with a Run toolbar button that calls the run action through RunActionListener.
 * setMessage changes the text and lays the view out again. setBackground paints every child label,
 * and setEnabled also switches the Run button.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class RunToolbarPanel extends DocsViewBase{
	protected Runnable runAction;
	protected Label messageLabel;
	protected Label infoIcon;
	protected Label topSpacer;
	protected Label bottomSpacer;
	protected ToolItem runItem;

	public RunToolbarPanel(Composite parent, Runnable action) {
		// The action is stored after the base constructor returns; this works because
		// RunActionListener reads the field on each click rather than when the button is built.
		super(parent, true);
		this.runAction = action;
	}

	@Override
	protected void createContents() {
		body.setLayout(GridLayoutBuilder.createCompact().columns(1).build());

		//top spacer
		topSpacer = new Label(body, SWT.NONE);
		// The top and bottom spacers both grab extra vertical space and split it evenly, which
		// keeps the icon and message vertically centred.
		topSpacer.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

		//info icon
		infoIcon = new Label(body, SWT.NONE);
		infoIcon.setImage(IconFactory.load(IconName.Info));
		infoIcon.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		infoIcon.setAlignment(SWT.CENTER);

		messageLabel = new Label(body, SWT.WRAP);
		messageLabel.setLayoutData(GridDataBuilder.create().alignment(SWT.CENTER, SWT.CENTER).grab(true, false).build());
		messageLabel.setAlignment(SWT.CENTER);

		//bottom spacer
		bottomSpacer = new Label(body, SWT.NONE);
		bottomSpacer.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
	}

	public void setMessage(String message) {
		// After the text is set, the parent is laid out with both flags true, so a message that
		// now wraps onto more lines gets resized.
		messageLabel.setText(message);
		//refresh the layout
		messageLabel.getParent().layout(true, true);
	}

    @Override
    protected void createToolbar() {
		runItem = new ToolItem(toolBar, SWT.PUSH);
		runItem.setImage(IconFactory.load(IconName.Run));
		runItem.setToolTipText("Run");
		runItem.addSelectionListener(new RunActionListener(this));
    }

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		// Each label is given the colour directly instead of relying on the composite's background
		// to reach its children.
		messageLabel.setBackground(color);
		infoIcon.setBackground(color);
		topSpacer.setBackground(color);
		bottomSpacer.setBackground(color);
	}

	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		// The Run button is switched too, so it follows the panel's enabled state.
		runItem.setEnabled(enable);
	}
}
