/*
 * Download-offer dialog that adds a fourth Skip button and wires the remaining buttons: skip,
 * remind on next start and remind later. The two reminder handlers close the dialog without
 * setting a return code.
 */
package t3.utils.gui.updatedialog;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.notifications.NotificationView;
import app.utils.Platform2;
import t3.utils.online.updates.UpdateManager;
import t3.utils.swt.SwtUtils;

public class DownloadAvailableSkipDialog extends DownloadAvailableDialogBase{
	private final int skipButtonId = 25; //"Skip this version"

	public DownloadAvailableSkipDialog(UpdateManager updateManager, String newVersion, NotificationView settings) {
		super(updateManager, newVersion, settings);
	}

	@Override
	public void create() {
		super.create();

		Button nextStartReminderButton = getButton(this.remindNextStartButtonId);
		Button remindLaterButton = getButton(this.remindLaterButtonId);
		getButton(this.skipButtonId).addSelectionListener(new SkipVersionListener(this));
		nextStartReminderButton.addSelectionListener(new NextStartReminderListener(this));
		remindLaterButton.addSelectionListener(new RemindLaterListener(this));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Skip goes after the inherited buttons on Windows and before them elsewhere, so it ends
		// up at the opposite end from the default Download button.
		if (Platform2.isWindows()) {
			super.createButtonsForButtonBar(parent);
			createButton(parent, this.skipButtonId, "Skip this version", false);
		} else {
			createButton(parent, this.skipButtonId, "Skip this version", false);
			super.createButtonsForButtonBar(parent);
		}
	}

	@Override
	protected Point getInitialSize() {
		// 1050 by 550 before scaling, wider than the three-button mandatory download dialog's 800.
		return new Point(SwtUtils.scaledWidth(1050), SwtUtils.scaledHeight(550));
	}
}
