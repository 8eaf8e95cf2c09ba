/*
 * Ready-to-install dialog with a fourth Skip button; remind later and skip each tell the update
 * manager, then close without setting a return code.
 */
package t3.utils.gui.updatedialog;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.Platform2;
import t3.utils.online.updates.UpdateManager;
import t3.utils.swt.SwtUtils;

public class ReadyUpdateSkipDialog extends ReadyUpdateDialogBase{
	private final int skipButtonId = 25; //"Skip this version"

	public ReadyUpdateSkipDialog(UpdateManager updateManager, String latestRelease) {
		super(updateManager, latestRelease);
	}

	@Override
	public void create() {
		super.create();

		final Button remindLaterButton = getButton(this.remindLaterButtonId);
		remindLaterButton.addSelectionListener(new RemindLaterCloseListener(this));
		getButton(this.skipButtonId).addSelectionListener(new SkipThisVersionListener(this));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Skip lands after the inherited buttons on Windows and before them elsewhere.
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
		// 950 by 550 before scaling, between the mandatory install dialog's 710 and the skippable
		// download dialog's 1050.
		return new Point(SwtUtils.scaledWidth(950), SwtUtils.scaledHeight(550));
	}

}
