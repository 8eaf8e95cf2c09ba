/*
 * A borderless composite that holds the don't-show-again text in the banner's grid.
 */
package t3.eldanex.gui.notifications;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The container of the banner's "(don't show again)" text, placed below the message and taking
 * the banner's colour.
 */
class EditTaskListener extends Composite {

	EditTaskListener(Composite parent, NotificationBanner banner) {
		super(parent, SWT.NONE);
		setLayout(GridLayoutBuilder.create().margins(0, 0, 0, 0).spacing(0, 0).build());
		setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.BEGINNING, SWT.CENTER).build());
		// The colour is copied once here, so a later change of the banner's background is not
		// followed.
		setBackground(banner.getBackground());
	}
}
