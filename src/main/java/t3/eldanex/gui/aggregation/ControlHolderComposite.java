/*
 * Deprecated composite that fills its parent using a zero-margin grid and creates a
 * NotificationBanner as its first child, which getEditor exposes as a NotificationView. setControl
 * only stores the reference; it neither reparents nor lays out the control.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.eldanex.gui.notifications.NotificationBanner;
import t3.eldanex.gui.notifications.NotificationView;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

@Deprecated
class ControlHolderComposite extends Composite {
	private Control control;
	private NotificationView editor;

	public ControlHolderComposite(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(GridLayoutBuilder.create().margins(0, 0).build());
		setLayoutData(GridDataBuilder.create().grab(true, true).build());

		editor = new NotificationBanner(this, SWT.NONE);
	}

	public Control getControl() {
		return control;
	}

	public void setControl(Control control) {
		this.control = control;
	}

	public NotificationView getEditor() {
		return editor;
	}
}
